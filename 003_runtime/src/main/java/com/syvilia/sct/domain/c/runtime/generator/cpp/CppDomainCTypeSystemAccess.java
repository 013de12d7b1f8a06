/*
 * Maps type-system types to C++ type names for the C domain. It changes only how the bool
 * primitive is named and fixes the pointer symbol to "*", and it routes each type to the overload
 * matching its runtime class.
 */
package com.syvilia.sct.domain.c.runtime.generator.cpp;

import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.EnumerationType;
import com.syvilia.base.types.PrimitiveType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeAlias;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.sct.generator.cpp.CppTypeSystemAccess;

import java.util.Arrays;

public class CppDomainCTypeSystemAccess extends CppTypeSystemAccess {

	@Override
	protected String _targetLanguageName(final PrimitiveType it) {
		String _xblockexpression = null;
		{
			boolean matched = false;
			// bool is recognised by sameness with the type system's "bool" type rather than by
			// name, and is spelled with scBoolean().
			if (this._iTypeSystem.isSame(it, this._iTypeSystem.getType("bool"))) {
				matched=true;
				_xblockexpression = this.scBoolean();
			}
			if (!matched) {
				// Every primitive other than bool keeps the base class naming.
				_xblockexpression = super._targetLanguageName(it);
			}
		}
		return _xblockexpression;
	}

	/**
	 * The specifier is ignored, and every pointer uses the plain "*" symbol.
	 */
	public String pointerSymbol(TypeSpecifier ts) {
		return "*";
	}

	// Dispatches to the overload matching the runtime type
	protected String targetLanguageName(Type it) {
		// Enumeration and complex types are checked before primitives and aliases, so the first
		// matching branch decides the overload.
		if (it instanceof EnumerationType) {
			return _targetLanguageName((EnumerationType) it);
		} else if (it instanceof ComplexType) {
			return _targetLanguageName((ComplexType) it);
		} else if (it instanceof PrimitiveType) {
			return _targetLanguageName((PrimitiveType) it);
		} else if (it instanceof TypeAlias) {
			return _targetLanguageName((TypeAlias) it);
		} else if (it != null) {
			return _targetLanguageName(it);
		} else if (it == null) {
			// A null type is passed to the Void overload instead of being rejected.
			return _targetLanguageName((Void) null);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(it).toString());
		}
	}
}

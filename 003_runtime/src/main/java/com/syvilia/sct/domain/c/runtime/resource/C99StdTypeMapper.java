/*
 * Maps parsed C declaration specifiers onto named types of the injected type system. Built-in
 * kinds such as void, float, double and bool map to the type of the same name. Char and integer
 * forms go through intType, which picks "unsigned integer" or "integer". The named typedefs size_t
 * and ptrdiff_t become "integer". A specifier that matches no case maps to null.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.typesystem.ITypeSystem;

import java.util.Objects;

import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.xtext.xbase.lib.Extension;

public class C99StdTypeMapper implements ISimpleTypeMapper {
	@Inject
	@Extension
	private ITypeSystem typeSystem;

	@Override
	public Type map(IASTNamedTypeSpecifier named) {
		Type result = null;
		boolean matched = false;

		if (!matched) {
			if (Objects.equals(named.getName().toString(), "size_t")) {
				matched = true;
				result = typeSystem.getType("integer");
			}
		}
		if (!matched) {
			if (Objects.equals(named.getName().toString(), "ptrdiff_t")) {
				matched = true;
				result = typeSystem.getType("integer");
			}
		}

		return result;
	}

	/**
	 * Only the unsigned flag matters, so unsigned char, unsigned short and unsigned long long all
	 * give "unsigned integer", and signed or unmarked forms give "integer".
	 */
	public Type intType(IASTSimpleDeclSpecifier declSpecifier) {
		Type resultType = null;
		if (declSpecifier.isUnsigned()) {
			return typeSystem.getType("unsigned integer");
		} else {
			resultType = typeSystem.getType("integer");
		}
		return resultType;
	}

	/**
	 * Cases are tried in order and the first hit wins, so the order sets the result: "long double"
	 * reports t_double and stops at the double case before isLong is checked, giving "double",
	 * while "unsigned long" has no explicit type kind and reaches the isLong case, giving
	 * "unsigned integer".
	 */
	@Override
	public Type map(IASTSimpleDeclSpecifier declSpecifier) {

		Type result = null;
		boolean matched = false;

		if (!matched) {
			if (declSpecifier.getType() == IASTSimpleDeclSpecifier.t_void) {
				matched = true;
				result = typeSystem.getType("void");
			}
		}
		if (!matched) {
			if (declSpecifier.getType() == IASTSimpleDeclSpecifier.t_double) {
				matched = true;
				result = typeSystem.getType("double");
			}
		}
		if (!matched) {
			if (declSpecifier.getType() == IASTSimpleDeclSpecifier.t_float) {
				matched = true;
				result = typeSystem.getType("float");
			}
		}
		if (!matched) {
			if (declSpecifier.getType() == IASTSimpleDeclSpecifier.t_bool) {
				matched = true;
				result = typeSystem.getType("bool");
			}
		}

		if (!matched) {
			if (declSpecifier.getType() == IASTSimpleDeclSpecifier.t_char) {
				matched = true;
				result = intType(declSpecifier);
			}
		}
		// Modifier checks come before the t_int and t_unspecified cases so "short", "long int" and
		// similar forms are caught whichever type kind the parser reports with them.
		if (!matched) {
			if (declSpecifier.isShort()) {
				matched = true;
				result = intType(declSpecifier);
			}
		}
		if (!matched) {
			if (declSpecifier.isLong()) {
				matched = true;
				result = intType(declSpecifier);
			}
		}
		if (!matched) {
			if (declSpecifier.isLongLong()) {
				matched = true;
				result = intType(declSpecifier);
			}
		}
		if (!matched) {
			if (declSpecifier.getType() == IASTSimpleDeclSpecifier.t_int) {
				matched = true;
				result = intType(declSpecifier);
			}
		}
		if (!matched) {
			if (declSpecifier.getType() == IASTSimpleDeclSpecifier.t_unspecified) {
				matched = true;
				result = intType(declSpecifier);
			}
		}

		// Stays null for any type kind not listed above when no short or long modifier is set.
		return result;
	}

	@Override
	public TypeSpecifier mapTypeSpecifier(IASTNamedTypeSpecifier named) {
		throw new UnsupportedOperationException("TypeSpecifiers shouldn't be mapped using C++98, only C++11");
	}

}

package com.syvilia.sct.generator.c.extensions;

import com.google.inject.Inject;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Checks on declarations that change how C code handles them.
 */
public class ExpressionsChecker {

	@Inject
	@Extension
	protected ITypeSystem _iTypeSystem;

	/**
	 * A constant of type string, which C declares as <code>const</code>.
	 */
	public boolean isConstString(VariableDefinition it) {
		// A const with no type is never a const string. The null check also keeps a null type away
		// from the type system.
		return it.isConst() && it.getType() != null && _iTypeSystem.isString(it.getType());
	}
}

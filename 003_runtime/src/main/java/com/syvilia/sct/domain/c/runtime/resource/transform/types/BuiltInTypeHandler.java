/*
 * First handler in the C type chain: returns whatever CTypeUtils reports as the built-in type for
 * the given specifier.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.types;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeUtils;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * 
 * Handles primitive C data types like int, float, char, ...
 */
public class BuiltInTypeHandler extends TypeHandler {

	@Inject
	@Extension
	protected CTypeUtils _cTypeUtils;

	@Override
	protected Type handle(IASTDeclSpecifier declSpecifier) {
		// A null result here lets TypeHandler.find hand the specifier on to the next handler.
		return _cTypeUtils.getBuiltInType(declSpecifier);
	}

}

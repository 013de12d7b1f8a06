/*
 * Last handler in the chain: returns CTypeUtils' unsupported type for any specifier that no
 * earlier handler resolved.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.types;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeUtils;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.xtext.xbase.lib.Extension;

public class UnsupportedTypeHandler extends TypeHandler {

	@Inject
	@Extension
	protected CTypeUtils _cTypeUtils;

	@Override
	protected Type handle(IASTDeclSpecifier declSpecifier) {
		// The specifier itself is ignored.
		return _cTypeUtils.getUnsupportedType();
	}

}

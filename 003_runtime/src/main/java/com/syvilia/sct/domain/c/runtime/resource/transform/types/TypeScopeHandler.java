/*
 * Returns a type already registered in the shared TypeScope under the specifier's qualified name;
 * a null result passes the specifier on to the creation handler.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.types;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.sct.domain.c.runtime.resource.transform.TypeScope;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeNaming;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Extension;

public class TypeScopeHandler extends TypeHandler implements ITypeScopeOwner {

	@Inject
	@Extension
	protected CTypeNaming _cTypeNaming;

	@Accessors(AccessorType.PUBLIC_SETTER)
	protected TypeScope typeScope;

	@Override
	protected Type handle(IASTDeclSpecifier declSpecifier) {
		// TypeCreationHandler registers under this same key, so types it creates are found here on
		// later lookups.
		Type type = typeScope.get(_cTypeNaming.qualifiedName(declSpecifier));
		return type;
	}

	@Override
	public void setTypeScope(TypeScope typeScope) {
		this.typeScope = typeScope;
	}

}

/*
 * Returns a proxy type for a named specifier declared in a header other than the resource being
 * transformed. Unnamed specifiers and those declared in the same file return null and fall through
 * to later handlers.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.types;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderResource;
import com.syvilia.sct.domain.c.runtime.resource.transform.ProxyBuilder;

import java.nio.file.Path;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Extension;

public class ProxyTypeHandler extends TypeHandler implements IResourceOwner {

	@Inject
	@Extension
	protected ProxyBuilder _proxyBuilder;

	@Accessors(AccessorType.PUBLIC_SETTER)
	@Extension
	protected CHeaderResource resource;

	@Override
	protected Type handle(IASTDeclSpecifier declSpecifier) {

		if (declSpecifier instanceof IASTNameOwner) {
			IASTNameOwner namedSpecifier = (IASTNameOwner) declSpecifier;

			Path declFileLocation = resource.pathToDeclaringHeader(namedSpecifier);
			// Locality is decided by comparing the declaring header's path with the resource's own
			// location; setResource must have run first, or resource is null here.
			boolean isExternal = !resource.getResourceLocation().equals(declFileLocation);
			if (isExternal) {
				return _proxyBuilder.createTypeProxy(resource, declFileLocation.toString(), namedSpecifier);
			}
		}
		return null;
	}

	@Override
	public void setResource(CHeaderResource resource) {
		this.resource = resource;
	}

}

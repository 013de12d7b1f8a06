package com.syvilia.sct.domain.c.runtime.resource;

import com.syvilia.base.types.scoping.IPackageImport2URIMapper;

import org.eclipse.emf.common.util.URI;

/**
 * Its own type marks imports that come from include paths apart from other package imports.
 */
public class IncludePathImport extends IPackageImport2URIMapper.PackageImport {

	public IncludePathImport(String name, URI uri, String domainId) {
		super(name, uri, domainId);
	}

}

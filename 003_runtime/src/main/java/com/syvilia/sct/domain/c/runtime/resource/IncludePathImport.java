/*
 * Adds nothing to PackageImport; the separate subclass only lets include-path imports be
 * recognised by their type.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.syvilia.base.types.scoping.IPackageImport2URIMapper;

import org.eclipse.emf.common.util.URI;

/**
 * Marker class for package imports.
 */
@SuppressWarnings("serial")
public class IncludePathImport extends IPackageImport2URIMapper.PackageImport {

	public IncludePathImport(String packageName, URI uri, String header) {
		super(packageName, uri, header);
	}

}

/*
 * Combines two import mappers: a lookup asks the project-scanning mapper first and falls back to
 * the include-path mapper only when that finds nothing.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.Inject;

import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.ecore.resource.Resource;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;

public class CHeaderUriMapperComposite implements IPackageImport2URIMapper {
	
	@Inject
	private CHeaderPackageImport2URIMapper packageImportMapper;
	
	@Inject
	private CHeaderIncludeUriMapper includeMapper;

	public Optional<PackageImport> findPackageImport(Resource context, String packageImport) {
		
		Optional<PackageImport> pkgImport = packageImportMapper.findPackageImport(context, packageImport);
		if (!pkgImport.isPresent()) {
			pkgImport = includeMapper.findPackageImport(context, packageImport);
		}
		return pkgImport;

	}

	/**
	 * The full set comes from the include mapper alone, so imports found only by the project scan
	 * are not listed here.
	 */
	public Set<PackageImport> getAllImports(Resource context) {
		return includeMapper.getAllImports(context);
	}

}

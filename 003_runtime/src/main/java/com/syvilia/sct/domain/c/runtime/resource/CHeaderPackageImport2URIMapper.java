/*
 * Finds C header package imports by rescanning the project that holds a resource. getAllImports
 * resolves the resource to its workspace project and gives the injected visitor a new
 * insertion-ordered set to fill. It then walks the project's resources with that visitor.
 * findPackageImport relies on this scan and picks the first import whose namespace matches.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.Inject;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;

public class CHeaderPackageImport2URIMapper implements IPackageImport2URIMapper {
	
	@Inject
	CHeaderToPackageImportVisitor visitor;
	
	/**
	 * Rescans the whole project on every call. The first import whose namespace equals the
	 * argument wins; returns empty if none matches.
	 */
	public Optional<PackageImport> findPackageImport(Resource context, String packageImport) {
		Set<PackageImport> allImports = getAllImports(context);
		for(PackageImport currentImport: allImports) {
			if(currentImport.getNamespace().equals(packageImport))
				return Optional.of(currentImport);
		}
		return Optional.empty();
	}

	public Set<PackageImport> getAllImports(Resource context) {
		IProject project = WorkspaceSynchronizer.getFile(context).getProject();
		Set<PackageImport> projectImports = new LinkedHashSet<PackageImport>();
		// The visitor writes what it finds into this set, so it must be initialized before accept;
		// the same injected instance is reused on every call.
		visitor.initialize(context, projectImports);
		try {
			project.accept(visitor);
		} catch (CoreException e) {
			// A failed walk is only printed; whatever imports were gathered before the failure are
			// still returned.
			e.printStackTrace();
		}
		return projectImports;
	}

}

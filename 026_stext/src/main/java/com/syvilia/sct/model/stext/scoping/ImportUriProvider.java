package com.syvilia.sct.model.stext.scoping;

import com.google.inject.Inject;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper.PackageImport;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.extensions.STextExtensions;
import com.syvilia.sct.model.stext.stext.ImportScope;

import java.util.LinkedHashSet;
import java.util.Optional;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.util.IAcceptor;

/**
 * The URIs of the resources that a statechart imports: each import of its import scopes as the
 * package import mapper resolves it, and the imports that a domain adds implicitly.
 */
public class ImportUriProvider {

	@Inject
	protected IPackageImport2URIMapper mapper;

	@Inject
	protected STextExtensions utils;

	public LinkedHashSet<URI> getImportedUris(Resource resource) {
		// Keeps import order and drops duplicates, so two imports that map to the same resource
		// yield its URI once.
		LinkedHashSet<URI> result = new LinkedHashSet<>();
		IAcceptor<String> collector = uri -> result.add(URI.createURI(uri));
		Statechart statechart = utils.getStatechart(resource);
		// A resource without a statechart still gets the implicit imports.
		if (statechart != null) {
			for (Scope scope : statechart.getScopes()) {
				if (scope instanceof ImportScope) {
					for (String packageImport : ((ImportScope) scope).getImports()) {
						collectPackageImports(resource, packageImport, collector);
					}
				}
			}
		}
		// Implicit imports are added last, so an explicit import of the same URI keeps its earlier
		// position.
		collectImplicitImports(resource, collector);
		return result;
	}

	/**
	 * Imports that every statechart of the domain has; none here.
	 */
	protected void collectImplicitImports(Resource resource, IAcceptor<String> collector) {
	}

	protected void collectPackageImports(Resource resource, String packageImport, IAcceptor<String> collector) {
		Optional<PackageImport> found = mapper.findPackageImport(resource, packageImport);
		// An import that the mapper cannot resolve, or resolves without a URI, is left out.
		if (found.isPresent() && found.get().getUri() != null) {
			collector.accept(found.get().getUri().toString());
		}
	}
}

package com.syvilia.base.types.scoping;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.ecore.resource.Resource;

import com.google.inject.Inject;
import com.google.inject.name.Named;

/**
 * Combines the mappers bound to the set named {@value #MULTI_MAPPINGS}. An import is resolved by
 * the first mapper that can handle it and finds it.
 */
public class PackageImport2URIMultiMapper implements IPackageImport2URIMapper {

	public static final String MULTI_MAPPINGS = "MULTI_MAPPINGS";

	@Inject(optional = true)
	@Named(MULTI_MAPPINGS)
	protected Set<IPackageImport2URIMapper> mappers = Collections.emptySet();

	@Override
	public Optional<PackageImport> findPackageImport(Resource context, String packageImport) {
		for (IPackageImport2URIMapper mapper : mappers) {
			// A mapper that can handle the import but does not find it does not stop the search;
			// the set's iteration order decides which match wins.
			if (mapper.canHandle(context, packageImport)) {
				Optional<PackageImport> result = mapper.findPackageImport(context, packageImport);
				if (result.isPresent()) {
					return result;
				}
			}
		}
		return Optional.empty();
	}

	@Override
	public Set<PackageImport> getAllImports(Resource context) {
		// Keeps first-seen order and drops imports that are equal in name, URI and namespace.
		Set<PackageImport> result = new LinkedHashSet<>();
		for (IPackageImport2URIMapper mapper : mappers) {
			result.addAll(mapper.getAllImports(context));
		}
		return result;
	}

	@Override
	public boolean canHandle(Resource context, String packageImport) {
		for (IPackageImport2URIMapper mapper : mappers) {
			if (mapper.canHandle(context, packageImport)) {
				return true;
			}
		}
		// Also false when no mappers are bound.
		return false;
	}
}

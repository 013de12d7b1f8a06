package com.syvilia.sct.model.stext.scoping;

import com.google.inject.Inject;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper.PackageImport;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.ImportScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.scoping.impl.ImportNormalizer;
import org.eclipse.xtext.scoping.impl.ImportedNamespaceAwareLocalScopeProvider;

/**
 * The local scope of SText elements: the elements of the statechart relative to each container (an
 * event e of the statechart Light, Light.e, is e inside Light), and the members of the packages that
 * the statechart imports by their simple names (import: "lights.h" makes lights.Color visible as
 * Color).
 */
public class StextImportAwareScopeProvider extends ImportedNamespaceAwareLocalScopeProvider {

	@Inject
	protected IPackageImport2URIMapper mapper;

	@Override
	protected List<ImportNormalizer> internalGetImportedNamespaceResolvers(EObject context, boolean ignoreCase) {
		List<ImportNormalizer> result = new ArrayList<>();
		// Only a statechart that is in a resource gets resolvers, because the mapper resolves
		// imports relative to a resource.
		if (!(context instanceof Statechart) || context.eResource() == null) {
			return result;
		}
		for (Scope scope : ((Statechart) context).getScopes()) {
			if (scope instanceof ImportScope) {
				for (String packageImport : ((ImportScope) scope).getImports()) {
					Optional<PackageImport> found = mapper.findPackageImport(context.eResource(), packageImport);
					// An unresolved import, or one without a namespace, adds no resolver.
					String namespace = found.isPresent() ? found.get().getNamespace() : null;
					if (namespace != null && !namespace.isEmpty()) {
						// namespace plus the wildcard makes every member visible by simple name,
						// e.g. lights.* lets lights.Color be written as Color.
						ImportNormalizer normalizer = createImportedNamespaceResolver(namespace + "." + getWildCard(), ignoreCase);
						if (normalizer != null) {
							result.add(normalizer);
						}
					}
				}
			}
		}
		return result;
	}
}

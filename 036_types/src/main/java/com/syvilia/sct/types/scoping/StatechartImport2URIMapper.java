package com.syvilia.sct.types.scoping;

import static com.syvilia.sct.model.stext.STextStandaloneSetup.STATECHART_FILE_EXTENSIONS;

import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.scoping.AbstractPackageImportUriMapper;
import com.syvilia.sct.types.resource.StatechartTypesResource;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Imports of statecharts: <code>import: "Valve.sct"</code> (a path relative to the importing statechart)
 * makes the types of that statechart visible, its statechart type Valve and its state enumeration
 * ValveStates, which the resource <code>Valve.sct_types</code> holds ({@link StatechartTypesResource}),
 * by their simple names.
 */
public class StatechartImport2URIMapper extends AbstractPackageImportUriMapper {

	@Override
	public boolean canHandle(Resource context, String packageImport) {
		return STATECHART_FILE_EXTENSIONS.contains(URI.createURI(packageImport).fileExtension());
	}

	@Override
	public Optional<PackageImport> findPackageImport(Resource context, String packageImport) {
		Resource resource = getContextResource(context);
		ResourceSet resourceSet = resource.getResourceSet();
		// Resolved against the importing resource, so "sub/Valve.sct" is looked up beside it.
		URI uri = URI.createURI(packageImport).resolve(resource.getURI());
		// Without a resource set or an existing file there is no import.
		if (resourceSet == null || !resourceSet.getURIConverter().exists(uri, null)) {
			return Optional.empty();
		}
		return Optional.of(packageImport(packageImport, resourceSet.getResource(uri, true)));
	}

	/**
	 * The other statecharts of the context's resource set.
	 */
	@Override
	public Set<PackageImport> getAllImports(Resource context) {
		Resource resource = getContextResource(context);
		Set<PackageImport> result = new LinkedHashSet<>();
		// A copy, so resources added to the set meanwhile do not disturb the loop.
		for (Resource statechart : List.copyOf(resource.getResourceSet().getResources())) {
			if (statechart != resource && STATECHART_FILE_EXTENSIONS.contains(statechart.getURI().fileExtension())) {
				// Deresolve gives the name relative to the importer, the form an import would use,
				// e.g. "Valve.sct" for a file beside it.
				result.add(packageImport(statechart.getURI().deresolve(resource.getURI()).toString(), statechart));
			}
		}
		return result;
	}

	/**
	 * The import of the statechart resource's types, in the statechart's namespace.
	 */
	protected PackageImport packageImport(String name, Resource statechartResource) {
		Statechart statechart = (Statechart) EcoreUtil.getObjectByType(statechartResource.getContents(), SGraphPackage.Literals.STATECHART);
		// Without a statechart the import still points at the types URI, with a null namespace.
		return new PackageImport(name, StatechartTypesResource.typesURI(statechartResource.getURI()),
				statechart == null ? null : statechart.getNamespace());
	}
}

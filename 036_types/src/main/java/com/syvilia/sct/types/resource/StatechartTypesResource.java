package com.syvilia.sct.types.resource;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The types of a statechart as a resource of their own: <code>Valve.sct_types</code> holds the type
 * description ({@link Statechart2TypeTransformation#createTypeDescription(Statechart)}) of the
 * statechart of <code>Valve.sct</code>, which it loads into its resource set. No file is behind it
 * (the URI handler of TypesActivator says it exists).
 */
public class StatechartTypesResource extends ResourceImpl {

	public static final String TYPES_SUFFIX = "_types";

	@Inject
	protected Statechart2TypeTransformation transformation;

	/**
	 * The URI of the types of the statechart at the URI, e.g. Valve.sct_types of Valve.sct.
	 */
	public static URI typesURI(URI statechartURI) {
		// Valve.sct gives Valve.sct_types: the old extension plus "_types".
		return statechartURI.trimFileExtension().appendFileExtension(statechartURI.fileExtension() + TYPES_SUFFIX);
	}

	@Override
	public void load(Map<?, ?> options) {
		// Loads once; later calls keep the contents as they are.
		if (isLoaded) {
			return;
		}
		String extension = getURI().fileExtension();
		// The reverse of typesURI: "sct_types" less its six-character suffix is "sct". Expects an
		// extension that ends in the suffix.
		URI statechartURI = getURI().trimFileExtension().appendFileExtension(extension.substring(0, extension.length() - TYPES_SUFFIX.length()));
		// Loads the statechart into the same resource set if it is not there yet.
		Resource statechartResource = getResourceSet().getResource(statechartURI, true);
		Statechart statechart = (Statechart) EcoreUtil.getObjectByType(statechartResource.getContents(), SGraphPackage.Literals.STATECHART);
		// Marked loaded before the description is added, and notified only after, so listeners
		// find the contents when told.
		Notification notification = setLoaded(true);
		// Without a statechart the resource is loaded but empty.
		if (statechart != null) {
			getContents().add(transformation.createTypeDescription(statechart));
		}
		if (notification != null) {
			eNotify(notification);
		}
	}

	/**
	 * Makes the types resources (*.sct_types, *.ysc_types).
	 */
	public static class Factory implements Resource.Factory {

		@Inject
		protected Provider<StatechartTypesResource> resources;

		@Override
		public Resource createResource(URI uri) {
			// Made by the injector so the transformation is injected into each resource.
			StatechartTypesResource resource = resources.get();
			resource.setURI(uri);
			return resource;
		}
	}
}

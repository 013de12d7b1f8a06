package com.syvilia.sct.simulation.core.util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Statechart;

/**
 * Loads statecharts of the workspace.
 */
public class ResourceUtil {

	/**
	 * The statechart of the file at the workspace path (e.g. <code>/project/light.sct</code>), loaded
	 * into a resource set of its own; null if the file holds none.
	 */
	public static Statechart loadStatechart(String filename) {
		Resource resource = loadResource(filename);
		// Takes the first statechart among the top-level contents; null if there is none.
		return (Statechart) EcoreUtil.getObjectByType(resource.getContents(), SGraphPackage.Literals.STATECHART);
	}

	public static Resource loadResource(String filename) {
		// With true, the path is encoded, e.g. a space becomes %20.
		URI uri = URI.createPlatformResourceURI(filename, true);
		// Each call uses a fresh resource set, so two loads give distinct objects. A file that
		// cannot be loaded throws a runtime exception.
		return new ResourceSetImpl().getResource(uri, true);
	}
}

/*
 * Stand-in for GMF's resource (GMF is not served by Maven Central): an XMI resource of a model and
 * its diagram.
 */
package org.eclipse.gmf.runtime.emf.core.resources;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class GMFResource extends XMIResourceImpl {

	public GMFResource(URI uri) {
		super(uri);
	}
}

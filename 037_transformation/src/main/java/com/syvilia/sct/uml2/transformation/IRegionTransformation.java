/*
 * Declares mapping a UML region onto a statechart region.
 */
package com.syvilia.sct.uml2.transformation;

import com.syvilia.sct.model.sgraph.Region;

public interface IRegionTransformation {
Region transformRegion(org.eclipse.uml2.uml.Region region);
}

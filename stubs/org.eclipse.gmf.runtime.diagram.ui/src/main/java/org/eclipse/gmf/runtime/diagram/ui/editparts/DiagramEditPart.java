/*
 * Stand-in for GMF's diagram edit part (GMF is not served by Maven Central): the root edit part, whose
 * model is the diagram.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gmf.runtime.notation.Diagram;

public class DiagramEditPart extends GraphicalEditPart {

	public DiagramEditPart(Diagram diagram) {
		super(diagram);
	}
}

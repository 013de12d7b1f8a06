/*
 * Stand-in for GMF's graphical edit part interface (GMF is not served by Maven Central): an edit part
 * whose model is a notation view. Only the called members.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.draw2d.IFigure;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;

public interface IGraphicalEditPart extends EditPart {

	/**
	 * The semantic element of the view, or null if it has none.
	 */
	EObject resolveSemanticElement();

	IFigure getFigure();
}

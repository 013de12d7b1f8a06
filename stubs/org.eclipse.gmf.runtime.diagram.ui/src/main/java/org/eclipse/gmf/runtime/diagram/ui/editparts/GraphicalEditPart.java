/*
 * Stand-in for GMF's graphical edit part (GMF is not served by Maven Central): the edit part of a
 * notation view, with an edit part for each child view once refreshed. Its figure lays nothing out;
 * the rendering stand-in draws from the views.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public class GraphicalEditPart implements IGraphicalEditPart {

	private final View view;

	private final List<GraphicalEditPart> children = new ArrayList<>();

	private final IFigure figure = () -> {
	};

	public GraphicalEditPart(View view) {
		this.view = view;
	}

	@Override
	public Object getModel() {
		return view;
	}

	@Override
	public List<GraphicalEditPart> getChildren() {
		return children;
	}

	/**
	 * Makes the edit parts of the view's children anew, refreshed in turn.
	 */
	@Override
	public void refresh() {
		children.clear();
		for (Node child : view.getChildren()) {
			GraphicalEditPart part = new GraphicalEditPart(child);
			part.refresh();
			children.add(part);
		}
	}

	@Override
	public EObject resolveSemanticElement() {
		return view.getElement();
	}

	@Override
	public IFigure getFigure() {
		return figure;
	}
}

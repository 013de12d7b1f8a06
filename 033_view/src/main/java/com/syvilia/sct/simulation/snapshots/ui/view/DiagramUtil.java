/*
 * Helpers that turn a statechart's notation diagram into PNG bytes. getDiagramfromStatechart takes
 * the first Diagram found in the statechart's resource. renderToImage builds an offscreen edit
 * part tree for that diagram inside a new Shell. It then uses getEditParts to map the selected
 * semantic elements to edit parts, and copies only those parts into an image byte array.
 */
package com.syvilia.sct.simulation.snapshots.ui.view;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.ui.OffscreenEditPartFactory;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToImageUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.swt.widgets.Shell;
import com.syvilia.base.gmf.runtime.util.EditPartUtils;
import com.syvilia.sct.model.sgraph.Statechart;
import org.syvilia.sct.ui.editor.providers.SemanticHints;

public class DiagramUtil implements SemanticHints {

	/**
	 * Scans the resource's top-level contents in order and keeps only Diagram objects. The
	 * statechart must belong to a resource, and that resource must hold at least one Diagram,
	 * because get(0) on an empty list throws IndexOutOfBoundsException.
	 */
	public static Diagram getDiagramfromStatechart(Statechart statechart) {
		Resource sctResource = statechart.eResource();
		EList<EObject> contents = sctResource.getContents();
		EList<Diagram> diagramList = new BasicEList<Diagram>();
		for (EObject o : contents) {
			if (o instanceof Diagram) {
				diagramList.add((Diagram) o);
			}
		}
		// TODO: 0 correct ? general solution ?
		Diagram diagram = diagramList.get(0);
		return diagram;
	}

	/**
	 * Returns PNG bytes covering only the edit parts found for the selected elements. On a
	 * CoreException the stack trace is printed and null is returned, so callers must handle a null
	 * result.
	 */
	public static byte[] renderToImage(Diagram diagram, List<EObject> selected) {
		// create a shell to host the offscreen edit part
		Shell shell = new Shell();
		// create editpart for diagram
		DiagramEditPart diagramEditPart = OffscreenEditPartFactory.getInstance()
				.createDiagramEditPart(diagram, shell);
		// render the selected edit parts to a PNG byte array
		CopyToImageUtil util = new CopyToImageUtil();
		try {
			// The diagram edit part has to exist before getEditParts runs, because each selected
			// element is looked up within its edit part tree.
			byte[] result = util.copyToImageByteArray(diagramEditPart, getEditParts(selected, diagramEditPart), -1, -1,
					ImageFileFormat.PNG, new NullProgressMonitor(), false);
			// The offscreen host shell is disposed once the bytes have been produced.
			shell.dispose();
			return result;
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An element with no matching edit part is reported on standard error and skipped, so the list
	 * can be shorter than the selection or empty. The order follows the selection.
	 */
	public static List<EditPart> getEditParts(List<EObject> selected, DiagramEditPart diagramEditPart) {
		List<EditPart> result = Lists.newArrayList();
		for (EObject semanticElement : selected) {
			IGraphicalEditPart editPart = EditPartUtils.findEditPartForSemanticElement(diagramEditPart,
					semanticElement);
			if (editPart != null) {
				result.add(editPart);
			} else {
				System.err.println("No editpart found for semantic element " + semanticElement);
			}
		}
		return result;
	}

}

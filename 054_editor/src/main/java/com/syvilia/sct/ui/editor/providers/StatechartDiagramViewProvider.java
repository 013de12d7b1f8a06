package com.syvilia.sct.ui.editor.providers;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;
import org.eclipse.gmf.runtime.notation.NotationFactory;

/**
 * The views of statechart diagrams, as far as others use them: the diagram view of a new statechart.
 */
public class StatechartDiagramViewProvider {

	/**
	 * An empty diagram of the kind (the id of the editor that opens it), in pixels, of the element
	 * that the semantic adapter gives.
	 */
	public Diagram createDiagram(IAdaptable semanticAdapter, String diagramKind, PreferencesHint preferencesHint) {
		Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
		diagram.setType(diagramKind);
		diagram.setMeasurementUnit(MeasurementUnit.PIXEL_LITERAL);
		// The adapter may give null; the diagram then has no element.
		diagram.setElement(semanticAdapter.getAdapter(EObject.class));
		return diagram;
	}
}

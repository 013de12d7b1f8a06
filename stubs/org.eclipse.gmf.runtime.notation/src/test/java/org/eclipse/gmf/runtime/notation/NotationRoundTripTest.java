/*
 * Test of the stand-in for the GMF notation model: a diagram saved as XMI loads back equal, including
 * the bendpoints, which go through the RelativeBendpoint data type conversion of the generated factory.
 */
package org.eclipse.gmf.runtime.notation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.gmf.runtime.notation.datatype.RelativeBendpoint;
import org.junit.jupiter.api.Test;

class NotationRoundTripTest {

	private static final NotationFactory F = NotationFactory.eINSTANCE;

	@Test
	void diagramSavedAsXmiLoadsBackEqual() throws IOException {
		// A semantic model for the views to refer to, in the same file as in a statechart file.
		EPackage semantic = EcoreFactory.eINSTANCE.createEPackage();
		semantic.setName("chart");
		EClass a = EcoreFactory.eINSTANCE.createEClass();
		a.setName("A");
		EClass b = EcoreFactory.eINSTANCE.createEClass();
		b.setName("B");
		semantic.getEClassifiers().add(a);
		semantic.getEClassifiers().add(b);

		Diagram diagram = F.createDiagram();
		diagram.setType("StatechartDiagramEditor");
		diagram.setElement(semantic);
		diagram.setMeasurementUnit(MeasurementUnit.PIXEL_LITERAL);
		BooleanValueStyle inline = F.createBooleanValueStyle();
		inline.setName("inlineDefinitionSection");
		inline.setBooleanValue(true);
		diagram.getStyles().add(inline);

		Node nodeA = node("State", a, 10, 20, 100, 50);
		ShapeStyle style = F.createShapeStyle();
		style.setFontName("Verdana");
		style.setFillColor(15720400);
		style.setLineColor(12632256);
		nodeA.getStyles().add(style);
		Shape label = F.createShape();
		label.setType("Note");
		label.setDescription("a note");
		label.setLineWidth(1);
		label.setLayoutConstraint(F.createLocation());
		nodeA.insertChild(label);
		diagram.insertChild(nodeA);
		Node nodeB = node("State", b, 200, 20, -1, -1);
		diagram.insertChild(nodeB);

		Edge edge = F.createEdge();
		edge.setType("Transition");
		edge.setSource(nodeA);
		edge.setTarget(nodeB);
		RelativeBendpoints bendpoints = F.createRelativeBendpoints();
		assertEquals(List.of(), bendpoints.getPoints(), "a new RelativeBendpoints has no points");
		List<RelativeBendpoint> points = List.of(new RelativeBendpoint(0, 0, -190, 0),
				new RelativeBendpoint(40, -15, -150, -15), new RelativeBendpoint(190, 0, 0, 0));
		bendpoints.setPoints(points);
		edge.setBendpoints(bendpoints);
		ConnectorStyle connector = F.createConnectorStyle();
		connector.setRouting(Routing.RECTILINEAR_LITERAL);
		edge.getStyles().add(connector);
		StringValueStyle featureToShow = F.createStringValueStyle();
		featureToShow.setName("featureToShow");
		featureToShow.setStringValue("specification");
		edge.getStyles().add(featureToShow);
		diagram.insertEdge(edge);

		ResourceSet saving = resourceSet();
		Resource saved = saving.createResource(URI.createURI("test.sct"));
		saved.getContents().add(semantic);
		saved.getContents().add(diagram);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		saved.save(bytes, Map.of());
		String xml = bytes.toString(StandardCharsets.UTF_8);
		assertTrue(xml.contains("points=\"[0, 0, -190, 0]$[40, -15, -150, -15]$[190, 0, 0, 0]\""), xml);
		assertTrue(xml.contains("routing=\"Rectilinear\""), xml);

		Resource loaded = resourceSet().createResource(URI.createURI("test.sct"));
		loaded.load(new ByteArrayInputStream(bytes.toByteArray()), Map.of());
		assertTrue(loaded.getErrors().isEmpty(), loaded.getErrors().toString());
		Diagram back = (Diagram) loaded.getContents().get(1);
		assertTrue(EcoreUtil.equals(saved.getContents(), loaded.getContents()), xml);
		Edge edgeBack = back.getEdges().get(0);
		assertEquals(points, ((RelativeBendpoints) edgeBack.getBendpoints()).getPoints());
		assertEquals(back.getChildren().get(1), edgeBack.getTarget());
		assertEquals(-1, ((Bounds) ((Node) edgeBack.getTarget()).getLayoutConstraint()).getWidth());
		assertEquals(loaded.getContents().get(0), back.getElement());
	}

	private static Node node(String type, EClass element, int x, int y, int width, int height) {
		Node node = F.createNode();
		node.setType(type);
		node.setElement(element);
		Bounds bounds = F.createBounds();
		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(width);
		bounds.setHeight(height);
		node.setLayoutConstraint(bounds);
		return node;
	}

	private static ResourceSet resourceSet() {
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		resourceSet.getPackageRegistry().put(NotationPackage.eNS_URI, NotationPackage.eINSTANCE);
		return resourceSet;
	}
}

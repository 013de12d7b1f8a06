package com.syvilia.sct.json.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syvilia.sct.json.transformation.json2xmi.JSONToXMITransformation;
import com.syvilia.sct.json.transformation.model.JsonHandler;
import com.syvilia.sct.json.transformation.xmi2json.XMIToJSONTransformation;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Vertex;

/**
 * A statechart file with its diagram (made from src/test/resources/Lamp.scm, a composite state in a
 * JSON graph) converted to JSON and back: the statechart and the bounds of its vertices' views stay.
 * (A region's view moves up 20 px and grows by 20 px on each way back, as the transformations say.)
 */
class JsonTransformationTest {

	@TempDir
	Path folder;

	@Test
	void aStatechartFileConvertsToJsonAndBack() throws Exception {
		// Touching eINSTANCE registers the packages, so the XMI file can be loaded outside an
		// Eclipse runtime.
		SGraphPackage.eINSTANCE.eClass();
		NotationPackage.eINSTANCE.eClass();
		JsonHandler handler = new JsonHandler();
		String lamp;
		try (InputStream in = getClass().getResourceAsStream("/Lamp.scm")) {
			lamp = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Resource made = new JSONToXMITransformation().transform(handler.fromJson(lamp), true);
		made.setURI(URI.createFileURI(folder.resolve("Lamp.sct").toString()));
		// Saving to a temporary file makes the second pass start from what a file holds, not from
		// the in-memory model.
		made.save(null);

		ResourceSetImpl resourceSet = new ResourceSetImpl();
		// Registered so a plain resource set reads the .sct extension as XMI.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("sct", new XMIResourceFactoryImpl());
		Resource file = resourceSet.getResource(made.getURI(), true);
		String json = handler.toJson(new XMIToJSONTransformation().transform(file));
		Resource back = new JSONToXMITransformation().transform(handler.fromJson(json), true);

		Statechart statechart = (Statechart) file.getContents().get(0);
		// The JSON is passed as the message, so a failure shows the intermediate form.
		assertTrue(EcoreUtil.equals(statechart, back.getContents().get(0)), json);
		List<String> bounds = bounds(file);
		// Ten entries make sure the comparison is not between two empty lists.
		assertEquals(10, bounds.size());
		// Both diagrams are walked in containment order, so equal lists mean equal bounds view by
		// view.
		assertEquals(bounds, bounds(back));
	}

	private static List<String> bounds(Resource resource) {
		List<String> result = new ArrayList<>();
		// get() throws when there is no diagram, which fails the test.
		Diagram diagram = (Diagram) resource.getContents().stream().filter(Diagram.class::isInstance).findFirst().get();
		for (EObject view : (Iterable<EObject>) () -> diagram.eAllContents()) {
			// Only vertex and region nodes with Bounds are counted. Other views are skipped.
			if (view instanceof Node && (((Node) view).getElement() instanceof Vertex || ((Node) view).getElement() instanceof Region) && ((Node) view).getLayoutConstraint() instanceof Bounds) {
				Bounds bounds = (Bounds) ((Node) view).getLayoutConstraint();
				// a region by its position, a vertex by its bounds
				result.add(((Node) view).getType() + " " + bounds.getX() + "," + bounds.getY()
						+ (((Node) view).getElement() instanceof Vertex ? " " + bounds.getWidth() + "x" + bounds.getHeight() : ""));
			}
		}
		return result;
	}
}

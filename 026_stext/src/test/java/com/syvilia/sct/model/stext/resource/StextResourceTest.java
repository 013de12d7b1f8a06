package com.syvilia.sct.model.stext.resource;

import static com.syvilia.sct.model.stext.StatechartFiles.load;
import static com.syvilia.sct.model.stext.StatechartFiles.named;
import static com.syvilia.sct.model.stext.StatechartFiles.uri;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.base.expressions.expressions.RegularEventSpec;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.types.Declaration;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.LocalReaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.RelativeBendpoints;
import org.eclipse.gmf.runtime.notation.datatype.RelativeBendpoint;
import org.junit.jupiter.api.Test;

/**
 * A statechart file with its diagram loads through the registered resource factory; its
 * specifications are parsed into the statechart and every reference in them resolves.
 */
public class StextResourceTest {

	@Test
	public void aStatechartFileLoadsAndEveryReferenceResolves() {
		Resource resource = load(uri("Light.sct"));
		assertInstanceOf(StextResource.class, resource);
		Statechart light = (Statechart) resource.getContents().get(0);
		assertInstanceOf(Diagram.class, resource.getContents().get(1));

		// the statechart's specification: annotation, namespace, two interfaces and the internal scope
		assertEquals("com.example.light", light.getNamespace());
		assertEquals(200, new StatechartAnnotations().getCyclePeriod(light));
		assertEquals(List.of(InterfaceScope.class, InterfaceScope.class, InternalScope.class),
				light.getScopes().stream().map(scope -> scope.eClass().getInstanceClass()).collect(Collectors.toList()));
		// a state's entry and exit actions, the orthogonal regions of On
		State on = named(light, State.class, "On");
		assertEquals(2, on.getLocalReactions().size());
		assertInstanceOf(LocalReaction.class, on.getLocalReactions().get(0));
		assertTrue(on.isOrthogonal());

		EcoreUtil.resolveAll(resource);
		assertEquals(List.of(), resource.getErrors());
		for (Iterator<EObject> contents = resource.getAllContents(); contents.hasNext();) {
			EObject element = contents.next();
			for (EObject referenced : element.eCrossReferences()) {
				assertFalse(referenced.eIsProxy(), () -> element + " refers to " + referenced);
			}
		}

		// the trigger names the interface's event, sensor.motion the named interface's event
		ReactionTrigger switchOn = (ReactionTrigger) named(light, State.class, "Off").getOutgoingTransitions().get(0).getTrigger();
		Declaration event = (Declaration) ((ElementReferenceExpression) ((RegularEventSpec) switchOn.getTriggers().get(0)).getEvent()).getReference();
		assertSame(light.getScopes().get(0).getDeclarations().get(0), event);
		assertInstanceOf(EventDefinition.class, event);
		ReactionTrigger motion = (ReactionTrigger) named(light, State.class, "Dim").getOutgoingTransitions().get(0).getTrigger();
		assertSame(light.getScopes().get(1).getDeclarations().get(0), ((FeatureCall) ((RegularEventSpec) motion.getTriggers().get(0)).getEvent()).getFeature());
		// time events and active()
		ReactionTrigger after = (ReactionTrigger) on.getOutgoingTransitions().get(0).getTrigger();
		assertInstanceOf(TimeEventSpec.class, after.getTriggers().get(0));
		ReactionTrigger tick = (ReactionTrigger) named(light, State.class, "Counting").getOutgoingTransitions().get(0).getTrigger();
		assertSame(named(light, State.class, "Bright"), ((ActiveStateReferenceExpression) tick.getGuard().getExpression()).getValue());

		// and the statechart is valid
		List<String> errors = Diagnostician.INSTANCE.validate(light).getChildren().stream()
				.filter(diagnostic -> diagnostic.getSeverity() == Diagnostic.ERROR).map(Diagnostic::getMessage).collect(Collectors.toList());
		assertEquals(List.of(), errors);
	}

	/**
	 * The diagram (bounds, bendpoints) is saved and loaded back as it was.
	 */
	@Test
	public void aStatechartFileSavesAndLoadsBackWithItsDiagram() throws IOException {
		Resource resource = load(uri("Light.sct"));
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		resource.save(saved, null);
		Resource back = new ResourceSetImpl().createResource(uri("Light.sct"));
		back.load(new ByteArrayInputStream(saved.toByteArray()), null);
		Diagram diagram = (Diagram) back.getContents().get(1);
		assertTrue(EcoreUtil.equals(resource.getContents().get(1), diagram), saved::toString);
		assertEquals(List.of(new RelativeBendpoint(0, 0, -190, 0), new RelativeBendpoint(40, -15, -150, -15)),
				((RelativeBendpoints) diagram.getEdges().get(0).getBendpoints()).getPoints());
		assertEquals(40, ((Bounds) ((Node) diagram.getChildren().get(0)).getLayoutConstraint()).getX());
	}

	@Test
	public void aSpecificationThatIsSetIsParsedAgain() {
		Resource resource = load(uri("Light.sct"));
		State on = named(resource.getContents().get(0), State.class, "On");

		on.setSpecification("entry / level = MAX - 1");

		assertEquals(1, on.getLocalReactions().size());
		EcoreUtil.resolveAll(resource);
		assertEquals(List.of(), resource.getErrors());
		on.setSpecification("entry / level = unknown");
		EcoreUtil.resolveAll(resource);
		assertEquals(List.of("Couldn't resolve reference to EObject 'unknown'."),
				resource.getErrors().stream().map(Resource.Diagnostic::getMessage).collect(Collectors.toList()));
		// a syntax error goes with the state that is removed
		on.setSpecification("entry / level =");
		assertEquals(1, resource.getErrors().size());
		EcoreUtil.remove(on);
		assertEquals(List.of(), resource.getErrors());
	}
}

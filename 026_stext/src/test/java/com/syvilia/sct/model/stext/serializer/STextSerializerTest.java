package com.syvilia.sct.model.stext.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.syvilia.sct.model.stext.StatechartFiles.named;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.inject.Injector;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.ReactionEffect;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.StatechartFiles;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.LocalReaction;
import com.syvilia.sct.model.stext.stext.Root;
import com.syvilia.sct.model.stext.stext.StateRoot;
import com.syvilia.sct.model.stext.stext.StextFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.serializer.ISerializer;
import org.eclipse.xtext.serializer.sequencer.ISemanticSequencer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A specification parsed with the SText parser, changed, and written by the serializer in use (the
 * hand-written STextSemanticSequencer) parses again to an equal model; in a statechart file, the
 * changed specifications are written when it is saved.
 */
public class STextSerializerTest {

	/**
	 * One text with a statechart part, a state part and two transition parts, each begun by its
	 * marker. getRoots() holds them in that order.
	 */
	private static final String SPEC = String.join("\n",
			"@@statechart@@",
			"namespace com.example",
			"interface:",
			"  in event e",
			"  out event done",
			"  var x = 3",
			"  operation reset()",
			"internal:",
			"  event tick",
			"  every 1 s / x += 1",
			"@@state@@",
			"entry / x = 1; raise done",
			"exit / x = 0x1F",
			"@@transition@@",
			"e, tick [x > 2 && !(x == 5)] / x = x * 2 + 1; raise done # >entryPoint",
			"@@transition@@",
			"after 10 ms / x = x > 3 ? 1 : 2",
			"");

	private final Injector injector = new STextStandaloneSetup().createInjectorAndDoEMFRegistration();

	@Test
	public void aChangedSpecificationIsWrittenAndParsesAgainToTheSameModel() throws IOException {
		// The test is about the hand-written sequencer, so it fails if another one is bound.
		assertEquals(STextSemanticSequencer.class, injector.getInstance(ISemanticSequencer.class).getClass());

		Root root = parse(SPEC);
		// the state's entry action x = 1 becomes x = 42
		LocalReaction entry = (LocalReaction) ((StateRoot) root.getRoots().get(1)).getDef().getScope().getMembers().get(0);
		AssignmentExpression assignment = (AssignmentExpression) ((ReactionEffect) entry.getEffect()).getActions().get(0);
		((IntLiteral) ((PrimitiveValueExpression) assignment.getExpression()).getValue()).setValue(42);

		// The root still has the node model from parsing when it is serialized.
		String text = injector.getInstance(ISerializer.class).serialize(root);
		assertTrue(text.contains("42"), text);

		Root reparsed = parse(text);
		// The models are compared, not the texts, since whitespace and layout may differ.
		assertTrue(EcoreUtil.equals(root, reparsed), text);

		// without the text it was parsed from (no node model), the model is written from scratch
		Root copy = EcoreUtil.copy(root);
		injector.getInstance(XtextResourceSet.class).createResource(URI.createURI("copy.stext")).getContents().add(copy);
		String fresh = injector.getInstance(ISerializer.class).serialize(copy);
		assertTrue(EcoreUtil.equals(root, parse(fresh)), fresh);
	}

	@Test
	public void aChangedSpecificationIsSavedIntoTheStatechartFile(@TempDir Path folder) throws IOException {
		Path file = folder.resolve("Light.sct");
		// Works on a copy in a temporary folder, so saving never changes the test resource.
		Files.copy(Path.of("src/test/resources/statecharts/Light.sct"), file);
		URI uri = URI.createFileURI(file.toString());
		Resource resource = StatechartFiles.load(uri);
		Statechart light = (Statechart) resource.getContents().get(0);

		// the guard of Off -> On, level < MAX, becomes level < 7, and the internal scope gets an event
		Transition switchOn = named(light, State.class, "Off").getOutgoingTransitions().get(0);
		// The guard level < MAX is a relation, and only its right operand is replaced.
		LogicalRelationExpression guard = (LogicalRelationExpression) ((ReactionTrigger) switchOn.getTrigger()).getGuard().getExpression();
		IntLiteral seven = ExpressionsFactory.eINSTANCE.createIntLiteral();
		seven.setValue(7);
		PrimitiveValueExpression value = ExpressionsFactory.eINSTANCE.createPrimitiveValueExpression();
		value.setValue(seven);
		guard.setRightOperand(value);
		EventDefinition reset = StextFactory.eINSTANCE.createEventDefinition();
		reset.setName("reset");
		reset.setAnnotationInfo(TypesFactory.eINSTANCE.createAnnotatableElement());
		// Scope index 2 is the internal scope.
		light.getScopes().get(2).getMembers().add(reset);
		// Saving writes the changed model back into the specification strings, as the asserts
		// below check.
		resource.save(null);

		assertTrue(switchOn.getSpecification().contains("7"), switchOn.getSpecification());
		assertTrue(light.getSpecification().contains("event reset"), light.getSpecification());
		String saved = Files.readString(file);
		// The specifications are stored as text, never as XML elements for scopes, annotations or
		// triggers. The diagram stays in the file.
		assertFalse(saved.contains("<scopes") || saved.contains("<annotations") || saved.contains("<trigger"), saved);
		assertTrue(saved.contains("notation:Diagram"), saved);

		// Loaded from disk into a new resource set: it must have no errors and equal the changed
		// model.
		Resource reloaded = StatechartFiles.load(uri);
		assertTrue(reloaded.getErrors().isEmpty(), () -> reloaded.getErrors().toString());
		assertTrue(EcoreUtil.equals(light, reloaded.getContents().get(0)));
	}

	/**
	 * Fails on syntax errors right after loading, and on unknown names after resolveAll, since
	 * linking is lazy.
	 */
	private Root parse(String text) throws IOException {
		XtextResourceSet resourceSet = injector.getInstance(XtextResourceSet.class);
		XtextResource resource = (XtextResource) resourceSet.createResource(URI.createURI("spec.stext"));
		resource.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
		assertTrue(resource.getErrors().isEmpty(), () -> resource.getErrors().toString());
		EObject root = resource.getContents().get(0);
		EcoreUtil.resolveAll(resource);
		assertTrue(resource.getErrors().isEmpty(), () -> resource.getErrors().toString());
		return (Root) root;
	}
}

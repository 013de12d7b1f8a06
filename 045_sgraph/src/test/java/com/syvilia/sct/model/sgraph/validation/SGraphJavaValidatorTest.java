package com.syvilia.sct.model.sgraph.validation;

import static com.syvilia.sct.model.sgraph.validation.SGraphJavaValidator.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.CompositeElement;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.FinalState;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.SGraphFactory;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SGraphJavaValidatorTest {

	private final SGraphFactory factory = SGraphFactory.eINSTANCE;

	private Statechart statechart;
	private Region main;
	private State on;
	private State off;

	/**
	 * A valid statechart: entry -> On <-> Off.
	 */
	@BeforeEach
	public void setUp() {
		statechart = factory.createStatechart();
		statechart.setName("Light");
		main = region(statechart, "main region");
		Entry entry = add(main, factory.createEntry());
		on = state(main, "On");
		off = state(main, "Off");
		transition(entry, on);
		transition(on, off);
		transition(off, on);
	}

	@Test
	public void validStatechartHasNoIssues() {
		// The entry makes On reachable, and On and Off reach each other, so nothing is reported.
		assertEquals(List.of(), messages());
	}

	@Test
	public void regionWithoutDefaultEntry() {
		Region inner = region(on, "inner");
		// The transition makes Dimmed reachable, so the missing entry of the inner region is the
		// only issue.
		transition(on, state(inner, "Dimmed"));
		assertEquals(List.of(REGION_NO_DEFAULT_ENTRY_MSG), messages());
	}

	@Test
	public void transitionFromFinalState() {
		FinalState done = add(main, factory.createFinalState());
		// Reaching the final state first leaves its outgoing transition as the only issue.
		transition(off, done);
		transition(done, on);
		assertEquals(List.of(FINAL_STATE_WITH_OUT_TRANS_MSG), messages());
	}

	@Test
	public void unreachableState() {
		// Broken has an outgoing transition but no incoming one.
		transition(state(main, "Broken"), off);
		assertEquals(List.of(NODE_NOT_REACHABLE_MSG), messages());
	}

	/**
	 * A composite state is reached by a transition from outside into it, not by its own inner ones.
	 */
	@Test
	public void compositeStateReachedOnlyThroughItsRegions() {
		State composite = state(main, "Composite");
		Region inner = region(composite, "inner");
		State dimmed = state(inner, "Dimmed");
		transition(add(inner, factory.createEntry()), dimmed);
		assertEquals(List.of(NODE_NOT_REACHABLE_MSG), messages());
		transition(off, dimmed);
		assertEquals(List.of(), messages());
	}

	@Test
	public void choiceWithoutOutgoingTransition() {
		Choice choice = add(main, factory.createChoice());
		// The choice is reached but has no way out.
		transition(off, choice);
		assertEquals(List.of(CHOICE_WITHOUT_OUT_TRANS_MSG), messages());
	}

	@Test
	public void transitionBetweenOrthogonalRegions() {
		Region first = region(on, "first");
		Region second = region(on, "second");
		State a = state(first, "A");
		State b = state(second, "B");
		// Each region gets an entry, so only the transition between the regions is reported.
		transition(add(first, factory.createEntry()), a);
		transition(add(second, factory.createEntry()), b);
		transition(a, b);
		assertEquals(List.of(TRANSITION_ORTHOGONAL_MSG), messages());
	}

	private List<String> messages() {
		SGraphJavaValidator validator = new SGraphJavaValidator();
		BasicDiagnostic chain = new BasicDiagnostic();
		Map<Object, Object> context = new HashMap<>();
		// The statechart and every element it contains are validated into one chain with a shared
		// context. Messages come in that order, and only messages are compared, not severities.
		validator.validate(statechart, chain, context);
		statechart.eAllContents().forEachRemaining(element -> validator.validate(element, chain, context));
		return chain.getChildren().stream().map(Diagnostic::getMessage).collect(Collectors.toList());
	}

	private Region region(CompositeElement composite, String name) {
		Region region = factory.createRegion();
		region.setName(name);
		composite.getRegions().add(region);
		return region;
	}

	private State state(Region region, String name) {
		State state = add(region, factory.createState());
		state.setName(name);
		return state;
	}

	private <T extends Vertex> T add(Region region, T vertex) {
		region.getVertices().add(vertex);
		return vertex;
	}

	private void transition(Vertex source, Vertex target) {
		Transition transition = factory.createTransition();
		// The source is set only by adding to its outgoing list; the target is set directly.
		source.getOutgoingTransitions().add(transition);
		transition.setTarget(target);
	}
}

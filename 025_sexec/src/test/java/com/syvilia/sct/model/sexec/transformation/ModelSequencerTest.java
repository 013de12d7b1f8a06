package com.syvilia.sct.model.sexec.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import com.google.common.collect.Iterables;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ListBasedValidationIssueAcceptor;
import com.syvilia.sct.model.sexec.Call;
import com.syvilia.sct.model.sexec.CheckRef;
import com.syvilia.sct.model.sexec.ExecutionChoice;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionNode;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.HistoryEntry;
import com.syvilia.sct.model.sexec.If;
import com.syvilia.sct.model.sexec.Reaction;
import com.syvilia.sct.model.sexec.SaveHistory;
import com.syvilia.sct.model.sexec.ScheduleTimeEvent;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.StateSwitch;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.UnscheduleTimeEvent;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.resource.StextResource;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;
import com.syvilia.sct.model.stext.stext.EventDefinition;

/**
 * The flow of <code>statecharts/Test.sct</code>, a statechart with an orthogonal composite state, a
 * shallow history entry, a choice and a time event:
 *
 * <pre>
 * interface: in event e, in event f, var x : integer
 * main_region: -> A
 *   A:  e -> B;  after 1 s -> choice;  f / x = 1 (local)
 *   choice:  [x == 1] -> A;  default -> D
 *   B:  f -> D;  r1: -> B1, history H -> B1, B1 -e-> B2;  r2: -> B3
 *   D:  f -> H
 * </pre>
 */
public class ModelSequencerTest {

	protected Injector injector;
	protected StextResource resource;
	protected Statechart statechart;
	protected ExecutionFlow flow;
	protected SExecExtensions sexec;

	/**
	 * Runs before each test, so a test that edits the statechart, like parentFirst, leaves the
	 * others untouched.
	 */
	@BeforeEach
	public void transform() {
		// Only the type system is bound explicitly; the transformation's other classes come from
		// just-in-time bindings and @ImplementedBy defaults.
		injector = Guice.createInjector(binder -> binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance()));
		Injector stext = new STextStandaloneSetup().createInjectorAndDoEMFRegistration();
		ResourceSet resourceSet = new ResourceSetImpl();
		// The resource set's own registry is consulted before the global one that the setup also
		// fills.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("sct", stext.getInstance(StextResourceFactory.class));
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		resource = (StextResource) resourceSet.getResource(URI.createFileURI("src/test/resources/statecharts/Test.sct"), true);
		statechart = (Statechart) EcoreUtil.getObjectByType(resource.getContents(), SGraphPackage.Literals.STATECHART);
		ListBasedValidationIssueAcceptor acceptor = new ListBasedValidationIssueAcceptor();
		flow = injector.getInstance(IModelSequencer.class).transform(statechart, acceptor);
		sexec = injector.getInstance(SExecExtensions.class);
		// The message lists the issues; flows of statecharts with issues are not under test.
		assertTrue(acceptor.getIssues().isEmpty(), acceptor.getIssues().toString());
	}

	protected ExecutionState state(String name) {
		// Matches the simple name ("B1"), not the full one ("main_region_B_r1_B1"). Simple names
		// in Test.sct must stay unique; a missing state throws NoSuchElementException.
		return flow.getStates().stream().filter(s -> name.equals(s.getSimpleName())).findFirst().orElseThrow();
	}

	protected String vector(ExecutionState state) {
		// "offset+size"; e.g. B spans both slots, "0+2".
		return state.getStateVector().getOffset() + "+" + state.getStateVector().getSize();
	}

	@Nested
	class Structure {

		@Test
		public void statesInDocumentOrder() {
			assertEquals(List.of("main_region_A", "main_region_B", "main_region_B_r1_B1", "main_region_B_r1_B2",
					"main_region_B_r2_B3", "main_region_D"),
					flow.getStates().stream().map(s -> s.getName()).collect(Collectors.toList()));
			assertSame(statechart, flow.getSourceElement());
			assertTrue(state("B1").isLeaf());
			assertTrue(!state("B").isLeaf());
			assertEquals(1, Iterables.size(Iterables.filter(flow.getNodes(), ExecutionChoice.class)));
			assertEquals(List.of("main_region", "main_region_B_r1", "main_region_B_r2"),
					flow.getRegions().stream().map(r -> r.getName()).collect(Collectors.toList()));
		}

		@Test
		public void stateVectorLayout() {
			// Two slots because B's regions are active at once. A, B1, B2 and D share slot 0; B3
			// takes slot 1.
			assertEquals(2, flow.getStateVector().getSize());
			assertEquals("0+1", vector(state("A")));
			assertEquals("0+2", vector(state("B")));
			assertEquals("0+1", vector(state("B1")));
			assertEquals("0+1", vector(state("B2")));
			assertEquals("1+1", vector(state("B3")));
			assertEquals("0+1", vector(state("D")));
		}

		@Test
		public void historyVectorHoldsTheRegionWithHistory() {
			// Only r1 has a history entry, so the vector has one slot and r2 has no history
			// vector.
			assertEquals(1, flow.getHistoryVector().getSize());
			ExecutionRegion r1 = flow.getRegions().get(1);
			assertEquals(0, r1.getHistoryVector().getOffset());
			assertNull(flow.getRegions().get(2).getHistoryVector());
			// The active substate is saved before any other step of r1's exit runs.
			assertTrue(r1.getExitSequence().getSteps().get(0) instanceof SaveHistory);
			// Index 0 is the default enter sequence, the one transitions call (see
			// transitionExitsSourceRunsEffectAndEntersTarget).
			Sequence shallow = r1.getEnterSequences().get(1);
			assertEquals(SexecNames.SHALLOW_ENTER_SEQUENCE, shallow.getName());
			StateSwitch historySwitch = (StateSwitch) shallow.getSteps().get(0);
			assertSame(r1, historySwitch.getHistoryRegion());
			// One case per state of r1, in document order.
			assertEquals(List.of(state("B1"), state("B2")),
					historySwitch.getCases().stream().map(c -> c.getState()).collect(Collectors.toList()));
			// The cast assumes every node's source element is a Vertex.
			HistoryEntry historyEntry = (HistoryEntry) flow.getNodes().stream()
					.filter(n -> "H".equals(((com.syvilia.sct.model.sgraph.Vertex) n.getSourceElement()).getName())).findFirst().orElseThrow()
					.getReactSequence().getSteps().get(0);
			assertSame(shallow, ((Call) historyEntry.getHistoryStep()).getStep());
		}
	}

	@Nested
	class Reactions {

		@Test
		public void transitionsInDocumentOrderBeforeLocalReactions() {
			List<Reaction> reactions = state("A").getReactions();
			// "tr" numbers the transitions and "lr" the local reactions. Transitions come first,
			// though A declares its local reaction after them.
			assertEquals(List.of("A_tr0", "A_tr1", "A_lr0"), reactions.stream().map(r -> r.getName()).collect(Collectors.toList()));
			assertTrue(reactions.get(0).isTransition());
			assertTrue(!reactions.get(2).isTransition());
			// the react sequence tries the transitions in order, the local reaction is the last else
			If first = (If) state("A").getReactSequence().getSteps().get(0);
			assertSame(reactions.get(0).getCheck(), ((CheckRef) first.getCheck()).getCheck());
			If second = (If) first.getElseStep();
			assertSame(reactions.get(1).getCheck(), ((CheckRef) second.getCheck()).getCheck());
			Sequence locals = (Sequence) second.getElseStep();
			// Each local reaction sits in an If of its own, so every matching local reaction runs,
			// not just the first.
			assertSame(reactions.get(2).getEffect(), ((Call) ((If) locals.getSteps().get(0)).getThenStep()).getStep());
		}

		@Test
		public void checksReferToTheDeclarationsOfTheFlow() {
			ElementReferenceExpression event = (ElementReferenceExpression) state("A").getReactions().get(0).getCheck().getCondition();
			assertEquals("e", ((EventDefinition) event.getReference()).getName());
			// The check refers to the flow's copy of e, not the statechart's declaration.
			assertSame(flow, sexec.flow(event.getReference()));
		}

		@Test
		public void transitionExitsSourceRunsEffectAndEntersTarget() {
			Reaction aToB = state("A").getReactions().get(0);
			List<Step> steps = ((Sequence) aToB.getEffect()).getSteps();
			// Non-Call steps are ignored; only the order of the called sequences is checked: A's
			// exit, then B's entry.
			List<Step> calls = steps.stream().filter(s -> s instanceof Call).map(s -> ((Call) s).getStep()).collect(Collectors.toList());
			assertEquals(List.of(state("A").getExitSequence(), state("B").getEnterSequences().get(0)), calls);
		}

		@Test
		public void choiceTakesGuardedTransitionElseDefault() {
			ExecutionChoice choice = Iterables.getOnlyElement(Iterables.filter(flow.getNodes(), ExecutionChoice.class));
			If ifGuard = (If) choice.getReactSequence().getSteps().get(0);
			assertSame(choice.getReactions().get(0).getCheck(), ((CheckRef) ifGuard.getCheck()).getCheck());
			// The default transition has no guard: its effect is called directly as the else
			// branch, with no If around it.
			assertSame(choice.getReactions().get(1).getEffect(), ((Call) ifGuard.getElseStep()).getStep());
		}

		@Test
		public void timeEventScheduledOnEntryAndUnscheduledOnExit() {
			List<TimeEvent> timeEvents = sexec.getTimeEvents(flow);
			assertEquals(1, timeEvents.size());
			TimeEvent timeEvent = timeEvents.get(0);
			// Built from the region and state path, SexecNames.TIME_EVENT and a per-state index
			// starting at 0.
			assertEquals("main_region_A_time_event_0", timeEvent.getName());
			ScheduleTimeEvent schedule = (ScheduleTimeEvent) ((Sequence) state("A").getEntryAction()).getSteps().get(0);
			assertSame(timeEvent, schedule.getTimeEvent());
			assertNotNull(schedule.getTimeValue());
			UnscheduleTimeEvent unschedule = (UnscheduleTimeEvent) ((Sequence) state("A").getExitAction()).getSteps().get(0);
			assertSame(timeEvent, unschedule.getTimeEvent());
			// Scheduling runs inside entering A: the entry action is the enter sequence's first
			// call.
			assertSame(state("A").getEntryAction(), ((Call) state("A").getEnterSequences().get(0).getSteps().get(0)).getStep());
			assertTrue(state("A").getExitSequence().getSteps().stream()
					.anyMatch(s -> s instanceof Call && ((Call) s).getStep() == state("A").getExitAction()));
		}
	}

	@Nested
	class ExecutionOrder {

		/**
		 * The states whose reactions the react method of the leaf runs, in order.
		 */
		protected List<String> chain(ExecutionState leaf) {
			List<String> states = new ArrayList<>();
			// One react method per leaf, covering the leaf and the ancestors it reacts for.
			collect(sexec.reactMethod(leaf).getBody(), states);
			return states;
		}

		protected void collect(Step step, List<String> states) {
			if (step instanceof If) {
				// A check's container is its Reaction, and the reaction's container is the owning
				// node.
				Reaction reaction = (Reaction) ((CheckRef) ((If) step).getCheck()).getCheck().eContainer();
				String owner = ((ExecutionNode) reaction.eContainer()).getSimpleName();
				// Consecutive reactions of one state are listed once: B1's three ifs give ["B1"],
				// not ["B1", "B1", "B1"].
				if (states.isEmpty() || !states.get(states.size() - 1).equals(owner)) {
					states.add(owner);
				}
				// Only the else chain leads to further reactions; then branches hold effects.
				collect(((If) step).getElseStep(), states);
			} else if (step instanceof Sequence) {
				for (Step sub : ((Sequence) step).getSteps()) {
					collect(sub, states);
				}
			}
		}

		/**
		 * B reacts with the leaf at its last slot (B3), after it.
		 */
		@Test
		public void childFirst() {
			assertEquals(List.of("B1"), chain(state("B1")));
			// B3 has no reactions, so its method holds only B's, added at the last slot under
			// child first.
			assertEquals(List.of("B"), chain(state("B3")));
		}

		/**
		 * B reacts with the leaf at its first slot (B1), before it; B3 has no reactions of its own.
		 */
		@Test
		public void parentFirst() {
			// Prepending the annotation to the text and reparsing puts it on the statechart before
			// the new transform.
			statechart.setSpecification("@ParentFirstExecution\n" + statechart.getSpecification());
			resource.parseSpecifications();
			flow = injector.getInstance(IModelSequencer.class).transform(statechart);
			assertEquals(List.of("B", "B1"), chain(state("B1")));
			// Under parent first B's reactions go with B1, so B3 is left with nothing to run and
			// gets no method.
			assertNull(sexec.reactMethod(state("B3")));
		}

		@Test
		public void reactSequenceSwitchesOverEachSlot() {
			List<Step> steps = flow.getReactSequence().getSteps();
			// One switch per state vector slot, matching the vector size of 2.
			assertEquals(2, steps.size());
			assertEquals(0, ((StateSwitch) steps.get(0)).getStateConfigurationIdx());
			assertEquals(1, ((StateSwitch) steps.get(1)).getStateConfigurationIdx());
		}
	}
}

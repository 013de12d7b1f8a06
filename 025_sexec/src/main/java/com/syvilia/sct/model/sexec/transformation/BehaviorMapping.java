package com.syvilia.sct.model.sexec.transformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil.Copier;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.Guard;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.MultiplicativeOperator;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.ReactionEffect;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.base.expressions.expressions.RegularEventSpec;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.validation.IValidationIssueAcceptor;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ValidationIssue;
import com.syvilia.base.types.validation.IValidationIssueAcceptor.ValidationIssue.Severity;
import com.syvilia.sct.model.sexec.Check;
import com.syvilia.sct.model.sexec.ExecutionChoice;
import com.syvilia.sct.model.sexec.ExecutionEntry;
import com.syvilia.sct.model.sexec.ExecutionExit;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionNode;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExecutionScope;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.ExecutionSynchronization;
import com.syvilia.sct.model.sexec.HistoryEntry;
import com.syvilia.sct.model.sexec.Reaction;
import com.syvilia.sct.model.sexec.SaveHistory;
import com.syvilia.sct.model.sexec.ScheduleTimeEvent;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.SexecFactory;
import com.syvilia.sct.model.sexec.StateCase;
import com.syvilia.sct.model.sexec.StateSwitch;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.TraceReactionWillFire;
import com.syvilia.sct.model.sexec.TraceStateEntered;
import com.syvilia.sct.model.sexec.TraceStateExited;
import com.syvilia.sct.model.sexec.UnscheduleTimeEvent;
import com.syvilia.sct.model.sexec.extensions.SexecBuilder;
import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.CompositeElement;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.EntryKind;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.ReactionProperty;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.RegularState;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Synchronization;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.AlwaysEvent;
import com.syvilia.sct.model.stext.stext.DefaultTrigger;
import com.syvilia.sct.model.stext.stext.EntryEvent;
import com.syvilia.sct.model.stext.stext.EntryPointSpec;
import com.syvilia.sct.model.stext.stext.ExitEvent;
import com.syvilia.sct.model.stext.stext.ExitPointSpec;
import com.syvilia.sct.model.stext.stext.LocalReaction;
import com.syvilia.sct.model.stext.stext.StextFactory;

/**
 * Maps the behaviour of a statechart to steps of its flow: entry and exit actions, enter and exit
 * sequences of states and regions (with history), the reactions of states (transitions in
 * document order before local reactions) and of pseudo states, and the react sequence that runs
 * them for the active states, child first or parent first.
 * <p>
 * The state vector holds the active leaf states, one slot per orthogonal leaf position. A region
 * is exited slot by slot: the leaf in a slot is exited, and each composite state around it when
 * its last slot is exited.
 */
public class BehaviorMapping {

	@Inject
	protected SexecElementMapping mapping;

	@Inject
	protected SexecBuilder sexec;

	@Inject
	protected ExpressionBuilder expressions;

	protected SexecFactory factory = SexecFactory.eINSTANCE;

	/**
	 * Copies statechart expressions into the flow; its references are redirected to the flow's
	 * copies of the declarations when the transformation ends.
	 */
	protected Copier copier;

	protected IValidationIssueAcceptor acceptor;

	protected ExecutionFlow flow;

	protected boolean parentFirst;

	public void mapBehavior(ExecutionFlow flow, Statechart statechart, Copier copier, boolean parentFirst,
			IValidationIssueAcceptor acceptor) {
		this.flow = flow;
		this.copier = copier;
		this.parentFirst = parentFirst;
		this.acceptor = acceptor;

		List<State> states = new ArrayList<>();
		List<Region> regions = new ArrayList<>();
		collect(statechart, states, regions);

		// Entry and exit actions come first: the enter and exit sequences call them only when they
		// are set.
		for (State state : states) {
			defineEntryAction(state);
			defineExitAction(state);
		}
		// enter and exit sequences, innermost first is not needed: calls refer to sequences by object
		for (ExecutionState state : flow.getStates()) {
			defineStateEnterSequence(state);
			defineStateExitSequence(state);
		}
		// deep enter sequences of states and history sequences of regions refer to each other
		List<ExecutionState> deepStates = new ArrayList<>();
		for (ExecutionState state : flow.getStates()) {
			if (!state.isLeaf() && isUnderDeepHistory(state.getSourceElement())) {
				// Created empty before the region sequences exist, because a deep history switch
				// looks the child's deep enter sequence up by name and would otherwise get the
				// default enter sequence. Its steps are added once the regions' history sequences
				// exist.
				Sequence deep = sexec._conceptSequence(SexecNames.DEEP_ENTER_SEQUENCE);
				deep.setSourceElement(state.getSourceElement());
				deep.setComment("Deep enter sequence for state " + state.getSimpleName());
				state.getEnterSequences().add(deep);
				deepStates.add(state);
			}
		}
		for (Region region : regions) {
			defineRegionSequences(region);
		}
		for (ExecutionState state : deepStates) {
			defineStateDeepEnterSequence(state);
		}
		defineFlowSequences(statechart);

		// reactions
		for (State state : states) {
			defineReactions(state);
		}
		defineLocalReactions(flow, statechart);
		// Pseudo state react sequences may already exist here, created empty when an enter
		// sequence first called them.
		for (ExecutionNode node : flow.getNodes()) {
			definePseudoStateBehavior(node);
		}
		for (ExecutionState state : flow.getStates()) {
			// A leaf chains the reactions of every state it reacts for; a composite's react
			// sequence holds only its own reactions.
			state.setReactSequence(chain(state.isLeaf() ? reactingStates(state) : Collections.singletonList(state), SexecNames.REACT_SEQUENCE));
		}
	}

	protected void collect(CompositeElement composite, List<State> states, List<Region> regions) {
		for (Region region : composite.getRegions()) {
			// Preorder: each state is listed before its substates, and regions in the same order.
			regions.add(region);
			for (Vertex vertex : region.getVertices()) {
				if (vertex instanceof State) {
					states.add((State) vertex);
					collect((State) vertex, states, regions);
				}
			}
		}
	}

	// ---- entry and exit actions

	/**
	 * Schedules the state's time events, then runs its entry reactions.
	 */
	protected void defineEntryAction(State state) {
		ExecutionState execState = mapping.get(state);
		Sequence action = sexec._conceptSequence(SexecNames.ENTRY_ACTION);
		action.setSourceElement(state);
		scheduleTimeEvents(state, action);
		addReactionsOn(state, EntryEvent.class, action);
		// An empty action is not set, so sequences skip calling it.
		if (!action.getSteps().isEmpty()) {
			execState.setEntryAction(action);
		}
	}

	/**
	 * Unschedules the state's time events, then runs its exit reactions.
	 */
	protected void defineExitAction(State state) {
		ExecutionState execState = mapping.get(state);
		Sequence action = sexec._conceptSequence(SexecNames.EXIT_ACTION);
		action.setSourceElement(state);
		unscheduleTimeEvents(state, action);
		addReactionsOn(state, ExitEvent.class, action);
		if (!action.getSteps().isEmpty()) {
			execState.setExitAction(action);
		}
	}

	protected void scheduleTimeEvents(EObject reactive, Sequence sequence) {
		for (TimeEventSpec spec : timeEventSpecs(reactive)) {
			TimeEvent timeEvent = mapping.get(spec);
			ScheduleTimeEvent schedule = factory.createScheduleTimeEvent();
			schedule.setTimeEvent(timeEvent);
			schedule.setTimeValue(timeValueInMilliseconds(spec));
			schedule.setComment("schedules " + timeEvent.getName());
			sequence.getSteps().add(schedule);
		}
	}

	protected void unscheduleTimeEvents(EObject reactive, Sequence sequence) {
		for (TimeEventSpec spec : timeEventSpecs(reactive)) {
			TimeEvent timeEvent = mapping.get(spec);
			UnscheduleTimeEvent unschedule = factory.createUnscheduleTimeEvent();
			unschedule.setTimeEvent(timeEvent);
			unschedule.setComment("unschedules " + timeEvent.getName());
			sequence.getSteps().add(unschedule);
		}
	}

	/**
	 * The time event specifications of a state or statechart: those of its outgoing transitions in
	 * document order, then those of its local reactions.
	 */
	public List<TimeEventSpec> timeEventSpecs(EObject reactive) {
		List<TimeEventSpec> specs = new ArrayList<>();
		if (reactive instanceof Vertex) {
			for (Transition transition : ((Vertex) reactive).getOutgoingTransitions()) {
				addTimeEventSpecs(transition.getTrigger(), specs);
			}
		}
		for (LocalReaction reaction : localReactions(reactive)) {
			addTimeEventSpecs(reaction.getTrigger(), specs);
		}
		return specs;
	}

	protected void addTimeEventSpecs(EObject trigger, List<TimeEventSpec> specs) {
		if (trigger instanceof ReactionTrigger) {
			Iterables.addAll(specs, Iterables.filter(((ReactionTrigger) trigger).getTriggers(), TimeEventSpec.class));
		}
	}

	/**
	 * The time value of the specification in milliseconds: seconds are multiplied by 1000,
	 * microseconds and nanoseconds divided by 1000 and 1000000.
	 */
	protected Expression timeValueInMilliseconds(TimeEventSpec spec) {
		// Copied so the statechart's expression is not moved into the flow.
		Expression value = copy(spec.getValue());
		// Scaled to milliseconds: 2 s gives (2) * 1000, 500 us gives (500) / 1000; other units
		// pass through unchanged.
		switch (spec.getUnit()) {
			case SECOND:
				return arithmetic(value, MultiplicativeOperator.MUL, 1000);
			case MICROSECOND:
				return arithmetic(value, MultiplicativeOperator.DIV, 1000);
			case NANOSECOND:
				return arithmetic(value, MultiplicativeOperator.DIV, 1000000);
			default:
				return value;
		}
	}

	protected Expression arithmetic(Expression value, MultiplicativeOperator operator, int factor) {
		// Parenthesized so a compound value such as a + b is scaled as a whole.
		ParenthesizedExpression parenthesized = ExpressionsFactory.eINSTANCE.createParenthesizedExpression();
		parenthesized.setExpression(value);
		NumericalMultiplyDivideExpression result = ExpressionsFactory.eINSTANCE.createNumericalMultiplyDivideExpression();
		result.setLeftOperand(parenthesized);
		result.setOperator(operator);
		result.setRightOperand(expressions._integer(factor));
		return result;
	}

	// ---- enter and exit sequences

	/**
	 * Leaf: entry action, enter the state vector slot. Composite: entry action, then the default
	 * entry of each region.
	 */
	protected void defineStateEnterSequence(ExecutionState state) {
		Sequence enter = sexec._conceptSequence(SexecNames.ENTER_SEQUENCE_DEFAULT);
		enter.setSourceElement(state.getSourceElement());
		enter.setComment("Default enter sequence for state " + state.getSimpleName());
		if (state.getEntryAction() != null) {
			enter.getSteps().add(sexec._call(state.getEntryAction()));
		}
		enter.getSteps().add(traceEntered(state));
		if (state.isLeaf()) {
			// Only a leaf takes a state vector slot; a composite's regions are added once they
			// have enter sequences.
			enter.getSteps().add(sexec._enterState(state));
		}
		state.getEnterSequences().add(enter);
	}

	protected void completeCompositeEnterSequence(ExecutionState state) {
		// The default enter sequence is the first; its entry action and trace are already in it,
		// so the regions are entered after them.
		Sequence enter = state.getEnterSequences().get(0);
		for (ExecutionRegion region : regions(state)) {
			enter.getSteps().add(sexec._call(defaultEnterSequence(region)));
		}
	}

	/**
	 * Leaf: leave the state vector slot, then the exit action. Composite: exit each region, then
	 * the exit action.
	 */
	protected void defineStateExitSequence(ExecutionState state) {
		Sequence exit = sexec._conceptSequence(SexecNames.EXIT_SEQUENCE);
		exit.setSourceElement(state.getSourceElement());
		exit.setComment("Default exit sequence for state " + state.getSimpleName());
		state.setExitSequence(exit);
		if (state.isLeaf()) {
			exit.getSteps().add(sexec._exitState(state));
		}
	}

	protected void completeStateExitSequence(ExecutionState state) {
		Sequence exit = state.getExitSequence();
		// Regions are exited before the state's own exit action and trace.
		for (ExecutionRegion region : regions(state)) {
			exit.getSteps().add(sexec._call(region.getExitSequence()));
		}
		if (state.getExitAction() != null) {
			exit.getSteps().add(sexec._call(state.getExitAction()));
		}
		exit.getSteps().add(traceExited(state));
	}

	protected void defineStateDeepEnterSequence(ExecutionState state) {
		Sequence deep = deepEnterSequence(state);
		if (state.getEntryAction() != null) {
			deep.getSteps().add(sexec._call(state.getEntryAction()));
		}
		deep.getSteps().add(traceEntered(state));
		for (ExecutionRegion region : regions(state)) {
			deep.getSteps().add(sexec._call(historyEnterSequence(region, true)));
		}
	}

	protected void defineRegionSequences(Region region) {
		ExecutionRegion execRegion = mapping.get(region);

		Sequence enter = sexec._conceptSequence(SexecNames.ENTER_SEQUENCE_DEFAULT);
		enter.setSourceElement(region);
		enter.setComment("Default enter sequence for region " + region.getName());
		execRegion.getEnterSequences().add(enter);

		if (execRegion.getHistoryVector() != null) {
			if (isUnderDeepHistory(region)) {
				execRegion.getEnterSequences().add(historySwitch(execRegion, true));
			} else {
				execRegion.getEnterSequences().add(historySwitch(execRegion, false));
			}
		}

		Sequence exit = sexec._conceptSequence(SexecNames.EXIT_SEQUENCE);
		exit.setSourceElement(region);
		exit.setComment("Default exit sequence for region " + region.getName());
		execRegion.setExitSequence(exit);
		if (execRegion.getHistoryVector() != null) {
			// History is saved first, while the slots still hold the states being exited.
			SaveHistory save = factory.createSaveHistory();
			save.setRegion(execRegion);
			exit.getSteps().add(save);
		}
		StateVectorSlots slots = new StateVectorSlots(execRegion);
		// One switch per slot: a region with orthogonal substates spans several slots, and each
		// slot is exited on its own.
		for (int slot = slots.first; slot < slots.end; slot++) {
			StateSwitch stateSwitch = factory.createStateSwitch();
			stateSwitch.setStateConfigurationIdx(slot);
			stateSwitch.setComment("Handle exit of all possible states of " + region.getName() + " at position " + slot);
			for (ExecutionState leaf : leaves(execRegion)) {
				// Only leaves at this slot become cases. Each case runs the leaf's exit sequence,
				// then the ancestors whose last slot this is, innermost first.
				if (leaf.getStateVector().getOffset() == slot) {
					Sequence caseSteps = sexec._sequence(null, sexec._call(leaf.getExitSequence()));
					for (ExecutionState ancestor : ancestorStates(leaf, execRegion)) {
						StateVectorSlots ancestorSlots = new StateVectorSlots(ancestor);
						// An ancestor is exited with the last slot it occupies, so its exit action
						// and trace run once, after all its orthogonal leaves are gone. For an
						// ancestor at offset 2 with size 3 the slots are [2, 5), and this holds
						// only for slot 4.
						if (slot == ancestorSlots.end - 1) {
							if (ancestor.getExitAction() != null) {
								caseSteps.getSteps().add(sexec._call(ancestor.getExitAction()));
							}
							caseSteps.getSteps().add(traceExited(ancestor));
						}
					}
					stateSwitch.getCases().add(stateCase(leaf, caseSteps));
				}
			}
			exit.getSteps().add(stateSwitch);
		}
	}

	/**
	 * A region with history is entered by the state its history holds: shallow history enters
	 * that state by default, deep history also its substates by their history.
	 */
	protected Sequence historySwitch(ExecutionRegion region, boolean deep) {
		Sequence sequence = sexec._conceptSequence(deep ? SexecNames.DEEP_ENTER_SEQUENCE : SexecNames.SHALLOW_ENTER_SEQUENCE);
		sequence.setSourceElement(region.getSourceElement());
		sequence.setComment((deep ? "deep" : "shallow") + " enterSequence with history in child " + region.getName());
		StateSwitch stateSwitch = factory.createStateSwitch();
		stateSwitch.setHistoryRegion(region);
		// History is read at the region's first slot, so only leaves in that slot are cases; each
		// case enters the region's direct child that holds the leaf.
		stateSwitch.setStateConfigurationIdx(region.getStateVector().getOffset());
		for (ExecutionState leaf : leaves(region)) {
			if (leaf.getStateVector().getOffset() == region.getStateVector().getOffset()) {
				ExecutionState child = childOf(region, leaf);
				// Deep history enters a composite child by its deep enter sequence; a leaf child,
				// or any child under shallow history, by its default enter sequence.
				Step enter = deep && !child.isLeaf() ? deepEnterSequence(child) : child.getEnterSequences().get(0);
				stateSwitch.getCases().add(stateCase(leaf, sexec._sequence(null, sexec._call(enter))));
			}
		}
		sequence.getSteps().add(stateSwitch);
		return sequence;
	}

	protected void defineFlowSequences(Statechart statechart) {
		// The regions' default enter sequences exist now, so composites can call them.
		for (ExecutionState state : flow.getStates()) {
			if (!state.isLeaf()) {
				completeCompositeEnterSequence(state);
			}
		}
		// exit sequences of composites refer to the region exit sequences, which exist now
		for (ExecutionState state : flow.getStates()) {
			if (!state.isLeaf()) {
				completeStateExitSequence(state);
			} else {
				// A leaf leaves its slot first, then runs its exit action and trace.
				if (state.getExitAction() != null) {
					state.getExitSequence().getSteps().add(sexec._call(state.getExitAction()));
				}
				state.getExitSequence().getSteps().add(traceExited(state));
			}
		}
		for (ExecutionRegion region : flow.getRegions()) {
			Region source = (Region) region.getSourceElement();
			Sequence enter = defaultEnterSequence(region);
			Entry initial = initialEntry(source);
			if (initial != null) {
				// The region is entered through the initial entry's react sequence, created here
				// and filled when the pseudo states are defined.
				enter.getSteps().add(sexec._call(lazyReactSequence(mapping.get(initial))));
			} else if (!source.getVertices().isEmpty()) {
				issue(Severity.ERROR, "Region '" + source.getName() + "' has no initial entry.", "sexec.noInitialEntry");
			}
		}

		Sequence enter = sexec._conceptSequence(SexecNames.ENTER_SEQUENCE_DEFAULT);
		enter.setSourceElement(statechart);
		enter.setComment("Default enter sequence for statechart " + statechart.getName());
		// The statechart schedules its time events and runs its entry reactions before entering
		// its regions; on exit it leaves the regions first.
		scheduleTimeEvents(statechart, enter);
		addReactionsOn(statechart, EntryEvent.class, enter);
		for (ExecutionRegion region : topRegions()) {
			enter.getSteps().add(sexec._call(defaultEnterSequence(region)));
		}
		flow.getEnterSequences().add(enter);

		Sequence exit = sexec._conceptSequence(SexecNames.EXIT_SEQUENCE);
		exit.setSourceElement(statechart);
		exit.setComment("Default exit sequence for statechart " + statechart.getName());
		for (ExecutionRegion region : topRegions()) {
			exit.getSteps().add(sexec._call(region.getExitSequence()));
		}
		unscheduleTimeEvents(statechart, exit);
		addReactionsOn(statechart, ExitEvent.class, exit);
		flow.setExitSequence(exit);
	}

	// ---- reactions

	/**
	 * The reactions of a state: its outgoing transitions in document order, then its local
	 * reactions (entry and exit reactions are part of the entry and exit actions).
	 */
	protected void defineReactions(State state) {
		ExecutionState execState = mapping.get(state);
		int index = 0;
		for (Transition transition : state.getOutgoingTransitions()) {
			// Exit point transitions get no reaction of the state; they run from the react
			// sequence of the matching exit node.
			if (isExitPointTransition(transition)) {
				continue;
			}
			// The index grows only for kept transitions, so the names run tr0, tr1, ... without
			// gaps.
			Reaction reaction = transitionReaction(transition, execState.getSimpleName() + "_tr" + index++);
			execState.getReactions().add(reaction);
		}
		defineLocalReactions(execState, state);
	}

	protected void defineLocalReactions(ExecutionNode node, EObject reactive) {
		int index = 0;
		for (LocalReaction localReaction : localReactions(reactive)) {
			// Entry and exit reactions are skipped; they run in the entry and exit actions.
			if (hasTrigger(localReaction, EntryEvent.class) || hasTrigger(localReaction, ExitEvent.class)) {
				continue;
			}
			Reaction reaction = factory.createReaction();
			// Falls back to the full name when the node has no simple name.
			reaction.setName((node.getSimpleName() == null ? node.getName() : node.getSimpleName()) + "_lr" + index++);
			reaction.setSourceElement(localReaction);
			reaction.setTransition(false);
			reaction.setCheck(check(localReaction.getTrigger(), reaction.getName()));
			Sequence effect = effectSteps(localReaction.getEffect(), sexec._sequence(SexecNames.EFFECT));
			effect.setComment("Local reaction of " + node.getSimpleName());
			reaction.setEffect(effect);
			node.getReactions().add(reaction);
		}
	}

	/**
	 * A transition from a state: exit the source up to the transitions's common region, run the
	 * effect, enter the target from there.
	 */
	protected Reaction transitionReaction(Transition transition, String name) {
		Reaction reaction = factory.createReaction();
		reaction.setName(name);
		reaction.setSourceElement(transition);
		reaction.setTransition(true);
		Check check = check(transition.getTrigger(), name);
		// A transition into a join fires only when the join's other source states are active as
		// well.
		if (transition.getTarget() instanceof Synchronization) {
			check.setCondition(and(check.getCondition(), othersActive((Synchronization) transition.getTarget(),
					transition.getSource())));
		}
		reaction.setCheck(check);
		Sequence effect = sexec._sequence(SexecNames.EFFECT);
		effect.setSourceElement(transition);
		effect.setComment(transitionComment(transition));
		TraceReactionWillFire trace = factory.createTraceReactionWillFire();
		trace.setReaction(reaction);
		effect.getSteps().add(trace);
		Set<Vertex> sources = new LinkedHashSet<>();
		sources.add(transition.getSource());
		// For a join the other sources belong to the scope too, so the common region lies above
		// all the joined states.
		if (transition.getTarget() instanceof Synchronization) {
			sources.addAll(syncSources((Synchronization) transition.getTarget()));
		}
		Set<Vertex> scope = new LinkedHashSet<>(sources);
		scope.add(transition.getTarget());
		Region common = commonRegion(scope);
		// The reaction keeps its check and trace step, so the flow stays complete after the error.
		if (common == null) {
			issue(Severity.ERROR, "Transition '" + transitionComment(transition) + "' leaves the statechart.", "sexec.noCommonRegion");
			reaction.setEffect(effect);
			return reaction;
		}
		Vertex exited = childContaining(common, transition.getSource());
		// A pseudo state child of the common region has nothing to exit.
		if (exited instanceof RegularState) {
			effect.getSteps().add(sexec._call(((ExecutionState) mapping.get(exited)).getExitSequence()));
		}
		effectSteps(transition.getEffect(), effect);
		enterInto(common, Collections.singleton(transition.getTarget()), entryPoint(transition), effect);
		reaction.setEffect(effect);
		return reaction;
	}

	/**
	 * The behaviour of pseudo states, as their react sequences: an entry runs its transition (or,
	 * for history, restores the region), a choice takes the first transition whose check holds
	 * (its default one last), an exit leaves its composite state through the matching exit point
	 * transition, a synchronization enters all its targets.
	 */
	protected void definePseudoStateBehavior(ExecutionNode node) {
		EObject source = node.getSourceElement();
		if (node instanceof ExecutionEntry) {
			defineEntryBehavior((ExecutionEntry) node, (Entry) source);
		} else if (node instanceof ExecutionChoice) {
			defineChoiceBehavior((ExecutionChoice) node, (Choice) source);
		} else if (node instanceof ExecutionExit) {
			defineExitBehavior((ExecutionExit) node, (Exit) source);
		} else if (node instanceof ExecutionSynchronization) {
			defineSynchronizationBehavior((ExecutionSynchronization) node, (Synchronization) source);
		}
	}

	protected void defineEntryBehavior(ExecutionEntry node, Entry entry) {
		Sequence react = lazyReactSequence(node);
		Sequence initial = sexec._sequence(null);
		// Only the first outgoing transition is used.
		Transition transition = Iterables.getFirst(entry.getOutgoingTransitions(), null);
		if (transition != null) {
			effectSteps(transition.getEffect(), initial);
			enterInto(entry.getParentRegion(), Collections.singleton(transition.getTarget()), entryPoint(transition), initial);
		} else if (entry.getKind() == EntryKind.INITIAL) {
			// Only an initial entry is warned about; a history entry without a transition gets an
			// empty initial step.
			issue(Severity.WARNING, "Entry of region '" + entry.getParentRegion().getName() + "' has no transition.", "sexec.entryWithoutTransition");
		}
		if (entry.getKind() == EntryKind.INITIAL) {
			react.getSteps().addAll(initial.getSteps());
		} else {
			ExecutionRegion region = mapping.get(entry.getParentRegion());
			HistoryEntry history = factory.createHistoryEntry();
			history.setRegion(region);
			history.setDeep(entry.getKind() == EntryKind.DEEP_HISTORY);
			// The initial path is kept as the history entry's initial step, next to the call of
			// the region's history sequence.
			history.setInitialStep(initial);
			history.setHistoryStep(sexec._call(historyEnterSequence(region, history.isDeep())));
			react.getSteps().add(history);
		}
	}

	protected void defineChoiceBehavior(ExecutionChoice node, Choice choice) {
		List<Reaction> ordered = new ArrayList<>();
		Reaction defaultReaction = null;
		int index = 0;
		for (Transition transition : choice.getOutgoingTransitions()) {
			Reaction reaction = pseudoStateReaction(transition, node.getName() + "_tr" + index++);
			// Every transition is kept on the node, the default one too, so its check and effect
			// exist in the flow.
			node.getReactions().add(reaction);
			// Only the first default or triggerless transition becomes the final else; a later one
			// is tried in order like the others, with a check that is always true.
			if (transition.getTrigger() instanceof DefaultTrigger || transition.getTrigger() == null) {
				if (defaultReaction == null) {
					defaultReaction = reaction;
					continue;
				}
			}
			ordered.add(reaction);
		}
		Step elseStep = defaultReaction == null ? null : sexec._call(defaultReaction.getEffect());
		// Nested back to front so the checks are tried in document order. With no transitions at
		// all the react sequence stays empty.
		for (int i = ordered.size() - 1; i >= 0; i--) {
			Reaction reaction = ordered.get(i);
			elseStep = sexec._if(sexec._checkRef(reaction.getCheck()), sexec._call(reaction.getEffect()), elseStep);
		}
		Sequence react = lazyReactSequence(node);
		if (elseStep != null) {
			react.getSteps().add(elseStep);
		}
	}

	protected void defineExitBehavior(ExecutionExit node, Exit exit) {
		Sequence react = lazyReactSequence(node);
		Region region = exit.getParentRegion();
		// An exit in a top level region has no composite state to leave; its react sequence stays
		// empty.
		if (!(region.getComposite() instanceof State)) {
			return;
		}
		State composite = (State) region.getComposite();
		Transition exitTransition = null;
		for (Transition transition : composite.getOutgoingTransitions()) {
			if (isExitPointTransition(transition) && matchesExitPoint(transition, exit)) {
				exitTransition = transition;
				break;
			}
		}
		if (exitTransition == null) {
			issue(Severity.ERROR, "No transition leaves '" + composite.getName() + "' through exit '" + exit.getName() + "'.", "sexec.exitWithoutTransition");
			return;
		}
		Set<Vertex> scope = new LinkedHashSet<>();
		scope.add(composite);
		scope.add(exitTransition.getTarget());
		Region common = commonRegion(scope);
		if (common == null) {
			return;
		}
		// The child of the common region that holds the composite is exited, and with it the
		// composite.
		Vertex exited = childContaining(common, composite);
		react.getSteps().add(sexec._call(((ExecutionState) mapping.get(exited)).getExitSequence()));
		effectSteps(exitTransition.getEffect(), react);
		enterInto(common, Collections.singleton(exitTransition.getTarget()), entryPoint(exitTransition), react);
	}

	protected void defineSynchronizationBehavior(ExecutionSynchronization node, Synchronization sync) {
		Sequence react = lazyReactSequence(node);
		Set<Vertex> targets = new LinkedHashSet<>();
		for (Transition transition : sync.getOutgoingTransitions()) {
			// The effects of all outgoing transitions run before any target is entered; no entry
			// point is used.
			effectSteps(transition.getEffect(), react);
			targets.add(transition.getTarget());
		}
		if (targets.isEmpty()) {
			return;
		}
		Set<Vertex> scope = new LinkedHashSet<>(targets);
		scope.add(sync);
		Region common = commonRegion(scope);
		if (common != null) {
			enterInto(common, targets, null, react);
		}
	}

	/**
	 * A transition from a pseudo state: a composite state around the pseudo state below the common
	 * region is exited, then the effect runs and the target is entered.
	 */
	protected Reaction pseudoStateReaction(Transition transition, String name) {
		Reaction reaction = factory.createReaction();
		reaction.setName(name);
		reaction.setSourceElement(transition);
		reaction.setTransition(true);
		reaction.setCheck(check(transition.getTrigger(), name));
		Sequence effect = sexec._sequence(SexecNames.EFFECT);
		effect.setSourceElement(transition);
		effect.setComment(transitionComment(transition));
		Set<Vertex> scope = new LinkedHashSet<>();
		scope.add(transition.getSource());
		scope.add(transition.getTarget());
		Region common = commonRegion(scope);
		// Without a common region the effect sequence stays empty.
		if (common != null) {
			Vertex exited = childContaining(common, transition.getSource());
			if (exited instanceof RegularState) {
				effect.getSteps().add(sexec._call(((ExecutionState) mapping.get(exited)).getExitSequence()));
			}
			effectSteps(transition.getEffect(), effect);
			enterInto(common, Collections.singleton(transition.getTarget()), entryPoint(transition), effect);
		}
		reaction.setEffect(effect);
		return reaction;
	}

	/**
	 * Enters the targets from the region: composite states on the way run their entry actions and
	 * enter their other regions by default (or through the named entry point).
	 */
	protected void enterInto(Region region, Collection<Vertex> targets, String entryPoint, Sequence sequence) {
		// Targets are grouped by the region's child that holds them, so a composite holding
		// several targets of a fork is entered once.
		Set<Vertex> children = new LinkedHashSet<>();
		for (Vertex target : targets) {
			Vertex child = childContaining(region, target);
			if (child != null) {
				children.add(child);
			}
		}
		for (Vertex child : children) {
			// A child that is not itself a target holds one deeper, so it is a state with regions;
			// its entry action runs here, then each sub region is entered by default or toward the
			// targets inside it.
			if (targets.contains(child)) {
				enterVertex(child, entryPoint, sequence);
			} else {
				State composite = (State) child;
				ExecutionState execState = mapping.get(composite);
				if (execState.getEntryAction() != null) {
					sequence.getSteps().add(sexec._call(execState.getEntryAction()));
				}
				sequence.getSteps().add(traceEntered(execState));
				for (Region subRegion : composite.getRegions()) {
					List<Vertex> inside = new ArrayList<>();
					for (Vertex target : targets) {
						if (childContaining(subRegion, target) != null) {
							inside.add(target);
						}
					}
					if (inside.isEmpty()) {
						sequence.getSteps().add(sexec._call(defaultEnterSequence(mapping.get(subRegion))));
					} else {
						enterInto(subRegion, inside, entryPoint, sequence);
					}
				}
			}
		}
	}

	protected void enterVertex(Vertex vertex, String entryPoint, Sequence sequence) {
		// An entry point applies only to a composite target; a sub region without an entry of that
		// name is entered by default.
		if (vertex instanceof State && entryPoint != null && !((State) vertex).getRegions().isEmpty()) {
			State composite = (State) vertex;
			ExecutionState execState = mapping.get(composite);
			if (execState.getEntryAction() != null) {
				sequence.getSteps().add(sexec._call(execState.getEntryAction()));
			}
			sequence.getSteps().add(traceEntered(execState));
			for (Region subRegion : composite.getRegions()) {
				Entry named = namedEntry(subRegion, entryPoint);
				if (named != null) {
					sequence.getSteps().add(sexec._call(lazyReactSequence(mapping.get(named))));
				} else {
					sequence.getSteps().add(sexec._call(defaultEnterSequence(mapping.get(subRegion))));
				}
			}
		} else if (vertex instanceof RegularState) {
			sequence.getSteps().add(sexec._call(((ExecutionState) mapping.get(vertex)).getEnterSequences().get(0)));
		} else {
			// A pseudo state target runs its react sequence, created on first use.
			sequence.getSteps().add(sexec._call(lazyReactSequence((ExecutionNode) mapping.get(vertex))));
		}
	}

	// ---- react chains

	/**
	 * The reactions of the states in the given order: the transitions of a state are tried in
	 * order; if none is taken, the state's local reactions run and the next state's reactions
	 * follow.
	 */
	public Sequence chain(List<? extends ExecutionNode> states, String name) {
		Sequence sequence = sexec._sequence(name);
		Step step = chainStep(states, 0);
		if (step != null) {
			sequence.getSteps().add(step);
		}
		return sequence;
	}

	protected Step chainStep(List<? extends ExecutionNode> states, int index) {
		if (index >= states.size()) {
			return null;
		}
		ExecutionNode node = states.get(index);
		// Built from the end: the next state's step is nested as the else branch, so it runs only
		// when none of this state's transitions is taken.
		Step next = chainStep(states, index + 1);
		Sequence locals = sexec._sequence(null);
		for (Reaction reaction : node.getReactions()) {
			if (!reaction.isTransition()) {
				locals.getSteps().add(sexec._if(sexec._checkRef(reaction.getCheck()), sexec._call(reaction.getEffect()), null));
			}
		}
		if (next != null) {
			// Appended after the local reactions, so the next state still reacts when a local
			// reaction ran; only a taken transition stops the chain.
			locals.getSteps().add(next);
		}
		// An empty sequence is dropped, so the innermost if has no else branch; null means the
		// state adds nothing to the chain.
		Step elseStep = locals.getSteps().isEmpty() ? null : locals;
		List<Reaction> transitions = new ArrayList<>();
		for (Reaction reaction : node.getReactions()) {
			if (reaction.isTransition()) {
				transitions.add(reaction);
			}
		}
		// Wrapped back to front, so the first transition is the outermost test and wins when
		// several checks hold.
		for (int i = transitions.size() - 1; i >= 0; i--) {
			Reaction reaction = transitions.get(i);
			elseStep = sexec._if(sexec._checkRef(reaction.getCheck()), sexec._call(reaction.getEffect()), elseStep);
		}
		return elseStep;
	}

	/**
	 * The states whose reactions an active leaf runs, in order. Child first: the leaf, then each
	 * ancestor whose last state vector slot is the leaf's. Parent first: the ancestors whose first
	 * slot is the leaf's, outermost first, then the leaf. So each state reacts once per cycle even
	 * if it holds orthogonal regions.
	 */
	public List<ExecutionState> reactingStates(ExecutionState leaf) {
		List<ExecutionState> states = new ArrayList<>();
		states.add(leaf);
		int slot = leaf.getStateVector().getOffset();
		ExecutionScope scope = leaf.getSuperScope();
		while (scope != null) {
			if (scope instanceof ExecutionState) {
				StateVectorSlots slots = new StateVectorSlots(scope);
				// Child first, a state reacts with the leaf in its last slot; parent first, with
				// the leaf in its first slot. For a state at offset 0 with size 2, it reacts after
				// the leaf in slot 1 (child first) or before the leaf in slot 0 (parent first).
				boolean reacts = parentFirst ? slots.first == slot : slots.end - 1 == slot;
				if (!reacts) {
					// An outer state's slots enclose the inner one's, so once an inner state does
					// not match, no outer state can match either.
					break;
				}
				states.add((ExecutionState) scope);
			}
			scope = scope.getSuperScope();
		}
		if (parentFirst) {
			// Collected innermost first, so reversing puts the outermost state first.
			Collections.reverse(states);
		}
		return states;
	}

	// ---- checks and effects

	/**
	 * The condition of a trigger: any of its events (or time events) is raised, and its guard
	 * holds. No trigger, "always" and the default trigger give true.
	 */
	protected Check check(EObject trigger, String name) {
		Check check = sexec._check(condition(trigger));
		check.setName(SexecNames.CHECK + "_" + name);
		check.setSourceElement(trigger);
		return check;
	}

	protected Expression condition(EObject trigger) {
		if (!(trigger instanceof ReactionTrigger)) {
			return expressions._true();
		}
		ReactionTrigger reactionTrigger = (ReactionTrigger) trigger;
		Expression events = null;
		for (EObject spec : reactionTrigger.getTriggers()) {
			Expression raised = null;
			if (spec instanceof RegularEventSpec) {
				raised = copy(((RegularEventSpec) spec).getEvent());
			} else if (spec instanceof TimeEventSpec) {
				raised = expressions._ref((TimeEvent) mapping.get(spec));
			} else if (spec instanceof AlwaysEvent) {
				raised = expressions._true();
			}
			// Specs of other kinds, such as entry or exit events, add no event.
			if (raised != null) {
				events = or(events, raised);
			}
		}
		Guard guard = reactionTrigger.getGuard();
		Expression guardExpression = guard == null ? null : copy(guard.getExpression());
		// No event and no guard gives true; events alone or a guard alone are used as they are.
		// Events e1, e2 with guard g give (e1 || e2) && g.
		if (events == null && guardExpression == null) {
			return expressions._true();
		}
		return and(events, guardExpression);
	}

	protected Expression or(Expression left, Expression right) {
		if (left == null) {
			return right;
		}
		LogicalOrExpression or = ExpressionsFactory.eINSTANCE.createLogicalOrExpression();
		or.setLeftOperand(left);
		or.setRightOperand(right);
		return or;
	}

	protected Expression and(Expression left, Expression right) {
		// A null operand yields the other one, so conditions can be folded starting from null;
		// both null gives null.
		if (left == null) {
			return right;
		}
		if (right == null) {
			return left;
		}
		LogicalAndExpression and = ExpressionsFactory.eINSTANCE.createLogicalAndExpression();
		// Only or expressions are wrapped, so an or inside the and keeps its grouping.
		and.setLeftOperand(parenthesized(left));
		and.setRightOperand(parenthesized(right));
		return and;
	}

	protected Expression parenthesized(Expression expression) {
		if (expression instanceof LogicalOrExpression) {
			ParenthesizedExpression parenthesized = ExpressionsFactory.eINSTANCE.createParenthesizedExpression();
			parenthesized.setExpression(expression);
			return parenthesized;
		}
		return expression;
	}

	/**
	 * For a join: all other source states of the synchronization are active.
	 */
	protected Expression othersActive(Synchronization sync, Vertex source) {
		Expression condition = null;
		for (Vertex other : syncSources(sync)) {
			// The source itself and sources that are not regular states add nothing; with none
			// left the result is null and the check keeps its condition.
			if (other != source && other instanceof RegularState) {
				ActiveStateReferenceExpression active = StextFactory.eINSTANCE.createActiveStateReferenceExpression();
				active.setValue((RegularState) other);
				condition = and(condition, active);
			}
		}
		return condition;
	}

	protected List<Vertex> syncSources(Synchronization sync) {
		List<Vertex> sources = new ArrayList<>();
		for (Transition incoming : sync.getIncomingTransitions()) {
			sources.add(incoming.getSource());
		}
		return sources;
	}

	/**
	 * Appends one execution step for each action of the effect.
	 */
	protected Sequence effectSteps(EObject effect, Sequence sequence) {
		if (effect instanceof ReactionEffect) {
			for (Expression action : ((ReactionEffect) effect).getActions()) {
				sequence.getSteps().add(sexec._execution(copy(action)));
			}
		}
		return sequence;
	}

	/**
	 * Appends the local reactions of a state or statechart that the event type triggers (entry or
	 * exit), each guarded as it says.
	 */
	protected void addReactionsOn(EObject reactive, Class<?> eventType, Sequence sequence) {
		for (LocalReaction reaction : localReactions(reactive)) {
			if (hasTrigger(reaction, eventType)) {
				sequence.getSteps().add(guarded(reaction, effectSteps(reaction.getEffect(), sexec._sequence(SexecNames.EFFECT))));
			}
		}
	}

	protected Step guarded(LocalReaction reaction, Sequence effect) {
		EObject trigger = reaction.getTrigger();
		// Only the guard is checked; the entry or exit event is implied by where the sequence
		// runs.
		if (trigger instanceof ReactionTrigger && ((ReactionTrigger) trigger).getGuard() != null) {
			return sexec._if(sexec._check(copy(((ReactionTrigger) trigger).getGuard().getExpression())), effect, null);
		}
		return effect;
	}

	@SuppressWarnings("unchecked")
	protected <T extends EObject> T copy(T element) {
		// Copying through the shared copier records the original, so references in the copy can be
		// redirected later; null stays null.
		return element == null ? null : (T) copier.copy(element);
	}

	// ---- the statechart's structure

	protected List<LocalReaction> localReactions(EObject reactive) {
		List<LocalReaction> reactions = new ArrayList<>();
		// Only states and the statechart have scopes; any other element has no local reactions.
		List<Scope> scopes = reactive instanceof State ? ((State) reactive).getScopes()
				: reactive instanceof Statechart ? ((Statechart) reactive).getScopes() : Collections.emptyList();
		for (Scope scope : scopes) {
			Iterables.addAll(reactions, Iterables.filter(scope.getMembers(), LocalReaction.class));
		}
		return reactions;
	}

	protected boolean hasTrigger(LocalReaction reaction, Class<?> eventType) {
		EObject trigger = reaction.getTrigger();
		return trigger instanceof ReactionTrigger
				&& Iterables.any(((ReactionTrigger) trigger).getTriggers(), eventType::isInstance);
	}

	/**
	 * A transition without trigger from a composite state with an exit node leaves it through
	 * an exit; so does one marked with an exit point.
	 */
	protected boolean isExitPointTransition(Transition transition) {
		if (exitPoint(transition) != null) {
			return true;
		}
		Vertex source = transition.getSource();
		if (transition.getTrigger() != null || !(source instanceof State)) {
			return false;
		}
		// Any exit node in any region of the source makes its triggerless transitions leave
		// through exits.
		for (Region region : ((State) source).getRegions()) {
			for (Vertex vertex : region.getVertices()) {
				if (vertex instanceof Exit) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean matchesExitPoint(Transition transition, Exit exit) {
		String exitPoint = exitPoint(transition);
		if (exitPoint == null) {
			// A transition without an exit point matches an exit whose name is null, empty or
			// default.
			return exit.getName() == null || exit.getName().isEmpty() || "default".equals(exit.getName());
		}
		return exitPoint.equals(exit.getName());
	}

	protected String exitPoint(Transition transition) {
		for (ReactionProperty property : transition.getProperties()) {
			if (property instanceof ExitPointSpec) {
				return ((ExitPointSpec) property).getExitpoint();
			}
		}
		return null;
	}

	protected String entryPoint(Transition transition) {
		for (ReactionProperty property : transition.getProperties()) {
			if (property instanceof EntryPointSpec) {
				return ((EntryPointSpec) property).getEntrypoint();
			}
		}
		return null;
	}

	protected Entry initialEntry(Region region) {
		Entry history = null;
		for (Vertex vertex : region.getVertices()) {
			// An entry counts as the region's own when its name is null, empty or default. An
			// initial one wins at once; otherwise the first such history entry is used, and null
			// if there is none.
			if (vertex instanceof Entry && (vertex.getName() == null || vertex.getName().isEmpty() || "default".equals(vertex.getName()))) {
				if (((Entry) vertex).getKind() == EntryKind.INITIAL) {
					return (Entry) vertex;
				}
				if (history == null) {
					history = (Entry) vertex;
				}
			}
		}
		return history;
	}

	protected Entry namedEntry(Region region, String name) {
		for (Vertex vertex : region.getVertices()) {
			if (vertex instanceof Entry && name.equals(vertex.getName())) {
				return (Entry) vertex;
			}
		}
		return null;
	}

	/**
	 * The regions around the vertex, innermost first.
	 */
	protected List<Region> ancestorRegions(Vertex vertex) {
		List<Region> regions = new ArrayList<>();
		Region region = vertex.getParentRegion();
		while (region != null) {
			regions.add(region);
			region = region.getComposite() instanceof Vertex ? ((Vertex) region.getComposite()).getParentRegion() : null;
		}
		return regions;
	}

	/**
	 * The innermost region that holds all the vertices.
	 */
	protected Region commonRegion(Collection<Vertex> vertices) {
		List<Vertex> list = new ArrayList<>(vertices);
		// The first vertex's regions are candidates, innermost first, so the first one every
		// vertex lies in is the innermost common region. Needs at least one vertex; callers pass
		// an ordered set with the source first. Null when the vertices share no region.
		for (Region candidate : ancestorRegions(list.get(0))) {
			boolean common = true;
			for (Vertex other : list) {
				if (!ancestorRegions(other).contains(candidate)) {
					common = false;
					break;
				}
			}
			if (common) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * The vertex of the region that is or holds the given vertex, or null.
	 */
	protected Vertex childContaining(Region region, Vertex vertex) {
		Vertex current = vertex;
		while (current != null) {
			if (current.getParentRegion() == region) {
				return current;
			}
			Region parent = current.getParentRegion();
			current = parent != null && parent.getComposite() instanceof Vertex ? (Vertex) parent.getComposite() : null;
		}
		return null;
	}

	protected boolean isUnderDeepHistory(EObject element) {
		// A region is checked itself; any other element starts at its container, and every
		// enclosing region is checked outward.
		EObject current = element instanceof Region ? element : element.eContainer();
		while (current != null) {
			if (current instanceof Region) {
				for (Vertex vertex : ((Region) current).getVertices()) {
					if (vertex instanceof Entry && ((Entry) vertex).getKind() == EntryKind.DEEP_HISTORY) {
						return true;
					}
				}
			}
			current = current.eContainer();
		}
		return false;
	}

	// ---- the flow's structure

	protected List<ExecutionRegion> topRegions() {
		List<ExecutionRegion> regions = new ArrayList<>();
		Iterables.addAll(regions, Iterables.filter(flow.getSubScopes(), ExecutionRegion.class));
		return regions;
	}

	protected List<ExecutionRegion> regions(ExecutionState state) {
		List<ExecutionRegion> regions = new ArrayList<>();
		Iterables.addAll(regions, Iterables.filter(state.getSubScopes(), ExecutionRegion.class));
		return regions;
	}

	protected List<ExecutionState> leaves(ExecutionScope scope) {
		List<ExecutionState> leaves = new ArrayList<>();
		for (ExecutionScope sub : scope.getSubScopes()) {
			if (sub instanceof ExecutionState && ((ExecutionState) sub).isLeaf()) {
				leaves.add((ExecutionState) sub);
			}
			// Recurses into every sub scope, so leaves at any depth are found.
			leaves.addAll(leaves(sub));
		}
		return leaves;
	}

	/**
	 * The states strictly between the leaf and the region, innermost first.
	 */
	protected List<ExecutionState> ancestorStates(ExecutionState leaf, ExecutionRegion region) {
		List<ExecutionState> ancestors = new ArrayList<>();
		ExecutionScope scope = leaf.getSuperScope();
		// Stops before the region; if the region is not above the leaf, all ancestors are
		// returned.
		while (scope != null && scope != region) {
			if (scope instanceof ExecutionState) {
				ancestors.add((ExecutionState) scope);
			}
			scope = scope.getSuperScope();
		}
		return ancestors;
	}

	protected ExecutionState childOf(ExecutionRegion region, ExecutionState state) {
		ExecutionScope scope = state;
		// Null when the state does not lie under the region.
		while (scope != null && scope.getSuperScope() != region) {
			scope = scope.getSuperScope();
		}
		return (ExecutionState) scope;
	}

	protected Sequence defaultEnterSequence(ExecutionScope scope) {
		return scope.getEnterSequences().get(0);
	}

	protected Sequence historyEnterSequence(ExecutionRegion region, boolean deep) {
		String name = deep ? SexecNames.DEEP_ENTER_SEQUENCE : SexecNames.SHALLOW_ENTER_SEQUENCE;
		String other = deep ? SexecNames.SHALLOW_ENTER_SEQUENCE : SexecNames.DEEP_ENTER_SEQUENCE;
		// The requested kind is preferred, then the other kind, then the region's default enter
		// sequence.
		for (String candidate : new String[] { name, other }) {
			for (Sequence sequence : region.getEnterSequences()) {
				if (candidate.equals(sequence.getName())) {
					return sequence;
				}
			}
		}
		return defaultEnterSequence(region);
	}

	protected Sequence deepEnterSequence(ExecutionState state) {
		for (Sequence sequence : state.getEnterSequences()) {
			if (SexecNames.DEEP_ENTER_SEQUENCE.equals(sequence.getName())) {
				return sequence;
			}
		}
		// A state without a deep enter sequence is entered by its default one.
		return state.getEnterSequences().get(0);
	}

	protected Sequence lazyReactSequence(ExecutionNode node) {
		// Created on first use, so a react sequence can be called before its node's behaviour is
		// defined.
		if (node.getReactSequence() == null) {
			Sequence react = sexec._conceptSequence(SexecNames.REACT_SEQUENCE);
			react.setSourceElement(node.getSourceElement());
			react.setComment("The reactions of " + node.getName());
			node.setReactSequence(react);
		}
		return node.getReactSequence();
	}

	protected StateCase stateCase(ExecutionState state, Step step) {
		StateCase stateCase = factory.createStateCase();
		stateCase.setState(state);
		stateCase.setStep(step);
		return stateCase;
	}

	protected TraceStateEntered traceEntered(ExecutionState state) {
		TraceStateEntered trace = factory.createTraceStateEntered();
		trace.setState(state);
		return trace;
	}

	protected TraceStateExited traceExited(ExecutionState state) {
		TraceStateExited trace = factory.createTraceStateExited();
		trace.setState(state);
		return trace;
	}

	protected String transitionComment(Transition transition) {
		return name(transition.getSource()) + " -> " + name(transition.getTarget())
				+ (transition.getSpecification() == null || transition.getSpecification().isEmpty() ? "" : " [" + transition.getSpecification() + "]");
	}

	protected String name(Vertex vertex) {
		return vertex == null ? "?" : vertex.getName() == null || vertex.getName().isEmpty() ? vertex.eClass().getName() : vertex.getName();
	}

	protected void issue(Severity severity, String message, String code) {
		// Without an acceptor, issues are dropped.
		if (acceptor != null) {
			acceptor.accept(new ValidationIssue(severity, message, code));
		}
	}

	/**
	 * The slots [first, end) of the state vector that a scope occupies.
	 */
	protected static class StateVectorSlots {

		protected final int first;
		protected final int end;

		protected StateVectorSlots(ExecutionScope scope) {
			first = scope.getStateVector().getOffset();
			// Offset 3 with size 2 gives the slots [3, 5).
			end = first + scope.getStateVector().getSize();
		}
	}
}

package com.syvilia.sct.model.sexec.transformation;

import java.util.Collections;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.EcoreUtil.Copier;

import com.google.inject.Inject;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.expressions.expressions.TimeEventType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.validation.IValidationIssueAcceptor;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionNode;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExecutionScope;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.SexecFactory;
import com.syvilia.sct.model.sexec.StateSwitch;
import com.syvilia.sct.model.sexec.StateVector;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.concepts.EventBuffer;
import com.syvilia.sct.model.sexec.concepts.EventProcessing;
import com.syvilia.sct.model.sexec.concepts.MicroStep;
import com.syvilia.sct.model.sexec.concepts.RunCycleMethod;
import com.syvilia.sct.model.sexec.extensions.SexecBuilder;
import com.syvilia.sct.model.sexec.transformation.config.IFlowConfiguration;
import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.CompositeElement;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.EntryKind;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.FinalState;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Synchronization;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.stext.stext.SimpleScope;
import com.syvilia.sct.model.stext.stext.StextFactory;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

/**
 * Transforms a statechart into its execution flow:
 * <ul>
 * <li>the structure: an execution state for each state and final state, an execution region for
 * each region, an execution node for each entry, exit, choice and synchronization; the scopes are
 * copied into the flow, and its time events (one per time trigger) are declared in a scope of
 * their own;</li>
 * <li>the state vector: a leaf takes one slot, a composite state the slots of its regions side by
 * side, a region the slots of its largest state; the history vector: one slot for each region
 * with a history entry or below a deep history entry;</li>
 * <li>the behaviour (see {@link BehaviorMapping});</li>
 * <li>the methods: <code>enter</code>, <code>exit</code>, a <code>react</code> method for each
 * leaf state that reacts, the micro step (one reaction of each active leaf, child first or parent
 * first) and the run cycle (micro steps, repeated while the state changes if super steps are on,
 * then clearing the in events).</li>
 * </ul>
 */
public class ModelSequencer implements IModelSequencer {

	@Inject
	protected SexecElementMapping mapping;

	@Inject
	protected BehaviorMapping behaviorMapping;

	@Inject
	protected IFlowConfiguration configuration;

	@Inject
	protected SexecBuilder sexec;

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected ExpressionBuilder expressions;

	@Inject
	protected OriginTracing originTracing;

	@Inject
	protected MicroStep microStep;

	@Inject
	protected RunCycleMethod runCycleMethod;

	@Inject
	protected EventProcessing eventProcessing;

	@Inject
	protected EventBuffer eventBuffer;

	protected SexecFactory factory = SexecFactory.eINSTANCE;

	@Override
	public ExecutionFlow transform(Statechart statechart) {
		return transform(statechart, new IValidationIssueAcceptor.ListBasedValidationIssueAcceptor());
	}

	@Override
	public ExecutionFlow transform(Statechart statechart, IValidationIssueAcceptor acceptor) {
		// Runs before create, so the new flow is not mixed with what the mapping kept for this
		// statechart.
		mapping.forget(statechart);
		ExecutionFlow flow = mapping.create(statechart);
		flow.setSimpleName(statechart.getName());

		// One copier for the scopes and the behaviour, so references between them can be resolved
		// to the copies in one pass below.
		Copier copier = new Copier();
		for (Scope scope : statechart.getScopes()) {
			flow.getScopes().add((Scope) copier.copy(scope));
		}
		mapStructure(flow, statechart);
		// Needs the regions and states from mapStructure; the react sequence later builds one
		// switch per slot laid out here.
		layoutStateVector(flow);
		layoutHistoryVector(flow);
		// Needs the state names from mapStructure. It maps each trigger to its time event before
		// mapBehavior runs.
		defineTimeEvents(flow, statechart);

		boolean parentFirst = configuration.isParentFirstExecution(statechart);
		// Must run before copyReferences, since it copies with the same copier.
		behaviorMapping.mapBehavior(flow, statechart, copier, parentFirst, acceptor);
		defineReactSequence(flow, parentFirst);

		// Only after every copy exists. References to copied objects now point to the copies;
		// references to objects that were not copied keep their original target.
		copier.copyReferences();
		// Maps each original declaration to its copy and traces the copy back to it.
		// Non-declaration copies get no mapping.
		for (Map.Entry<EObject, EObject> entry : copier.entrySet()) {
			if (entry.getKey() instanceof Declaration) {
				mapping.map(entry.getKey(), entry.getValue());
				originTracing.traceOrigin(entry.getValue(), entry.getKey());
			}
		}
		// Reads the copied scopes, so it runs after their references are resolved.
		defineInitSequences(flow);
		defineMethods(flow, statechart);
		return flow;
	}

	// ---- structure

	protected void mapStructure(ExecutionFlow flow, Statechart statechart) {
		mapRegions(flow, statechart, flow, "");
	}

	/**
	 * Walks regions depth first. Each region and state goes both into the flow's flat lists and
	 * into its parent's sub scopes. Names carry the enclosing path: region main in state A of
	 * region r becomes r_A_main.
	 */
	protected void mapRegions(ExecutionFlow flow, CompositeElement composite, ExecutionScope parent, String prefix) {
		for (Region region : composite.getRegions()) {
			ExecutionRegion execRegion = factory.createExecutionRegion();
			execRegion.setName(prefix + region.getName());
			execRegion.setSourceElement(region);
			flow.getRegions().add(execRegion);
			parent.getSubScopes().add(execRegion);
			mapping.map(region, execRegion);
			// Counts every non-state vertex, final states included. So with a final state and then
			// a choice, the unnamed choice is numbered 1.
			int pseudoStates = 0;
			for (Vertex vertex : region.getVertices()) {
				String name = execRegion.getName() + "_" + simpleName(vertex, pseudoStates);
				if (vertex instanceof State || vertex instanceof FinalState) {
					ExecutionState state = factory.createExecutionState();
					state.setName(name);
					state.setSimpleName(simpleName(vertex, pseudoStates));
					state.setSourceElement(vertex);
					state.setFinal(vertex instanceof FinalState);
					// A state without regions is a leaf and takes one slot of the state vector.
					state.setLeaf(vertex instanceof FinalState || ((State) vertex).getRegions().isEmpty());
					flow.getStates().add(state);
					execRegion.getSubScopes().add(state);
					execRegion.getNodes().add(state);
					mapping.map(vertex, state);
					if (vertex instanceof State) {
						mapRegions(flow, (State) vertex, state, name + "_");
					}
				} else {
					ExecutionNode node = pseudoState(vertex);
					node.setName(name);
					node.setSimpleName(simpleName(vertex, pseudoStates));
					node.setSourceElement(vertex);
					flow.getNodes().add(node);
					execRegion.getNodes().add(node);
					mapping.map(vertex, node);
				}
				if (!(vertex instanceof State)) {
					pseudoStates++;
				}
			}
		}
	}

	protected ExecutionNode pseudoState(Vertex vertex) {
		if (vertex instanceof Entry) {
			com.syvilia.sct.model.sexec.ExecutionEntry entry = factory.createExecutionEntry();
			entry.setKind(((Entry) vertex).getKind());
			return entry;
		}
		if (vertex instanceof Exit) {
			return factory.createExecutionExit();
		}
		if (vertex instanceof Choice) {
			return factory.createExecutionChoice();
		}
		if (vertex instanceof Synchronization) {
			return factory.createExecutionSynchronization();
		}
		// Only entries, exits, choices and synchronizations are handled; any other vertex kind
		// stops the transformation.
		throw new IllegalArgumentException("Unknown vertex " + vertex);
	}

	/**
	 * The vertex's name; unnamed pseudo states and final states are named after their kind and
	 * position, e.g. <code>_entry_Default</code>, <code>_choice_1_</code>, <code>_final_</code>.
	 */
	protected String simpleName(Vertex vertex, int position) {
		// States keep their name unchanged, even null or empty; position is used only for exits,
		// choices and syncs.
		if (vertex instanceof State) {
			return vertex.getName();
		}
		String name = vertex.getName() == null || vertex.getName().isEmpty() ? null : vertex.getName();
		if (vertex instanceof FinalState) {
			return name != null ? name : "_final_";
		}
		if (vertex instanceof Entry) {
			EntryKind kind = ((Entry) vertex).getKind();
			// Any kind other than INITIAL and SHALLOW_HISTORY is named deepHistory.
			String kindName = kind == EntryKind.INITIAL ? "entry" : kind == EntryKind.SHALLOW_HISTORY ? "shallowHistory" : "deepHistory";
			return "_" + kindName + "_" + (name != null ? name : "Default");
		}
		// Any vertex that is not an exit or choice is named sync.
		String kindName = vertex instanceof Exit ? "exit" : vertex instanceof Choice ? "choice" : "sync";
		return "_" + kindName + "_" + (name != null ? name : Integer.toString(position)) + "_";
	}

	// ---- state and history vector

	protected void layoutStateVector(ExecutionFlow flow) {
		int size = 0;
		for (ExecutionScope region : flow.getSubScopes()) {
			// Top-level regions sit side by side: sizes 2 and 1 give offsets 0 and 2, and a vector
			// of size 3.
			size += layout(region, size);
		}
		flow.setStateVector(stateVector(0, size));
	}

	/**
	 * Lays out the scope from the offset and returns its size.
	 */
	protected int layout(ExecutionScope scope, int offset) {
		int size = 0;
		if (scope instanceof ExecutionRegion) {
			for (ExecutionScope state : scope.getSubScopes()) {
				// A region's states are alternatives, so they share its offset and the region
				// takes the largest size.
				size = Math.max(size, layout(state, offset));
			}
		} else if (((ExecutionState) scope).isLeaf()) {
			size = 1;
		} else {
			for (ExecutionScope region : scope.getSubScopes()) {
				// Orthogonal regions of a composite state follow one another. Two leaf-only
				// regions give the state size 2.
				size += layout(region, offset + size);
			}
		}
		scope.setStateVector(stateVector(offset, size));
		return size;
	}

	protected void layoutHistoryVector(ExecutionFlow flow) {
		int size = 0;
		// Regions are in depth-first order, so history slots are numbered in that order, one per
		// region that needs it.
		for (ExecutionRegion region : flow.getRegions()) {
			if (needsHistory((Region) region.getSourceElement())) {
				region.setHistoryVector(stateVector(size++, 1));
			}
		}
		flow.setHistoryVector(stateVector(0, size));
	}

	/**
	 * A region keeps its history if it has a history entry or lies below a deep history entry.
	 */
	protected boolean needsHistory(Region region) {
		for (Vertex vertex : region.getVertices()) {
			// Shallow and deep history entries both count.
			if (vertex instanceof Entry && ((Entry) vertex).getKind() != EntryKind.INITIAL) {
				return true;
			}
		}
		return behaviorMapping.isUnderDeepHistory(region);
	}

	protected StateVector stateVector(int offset, int size) {
		StateVector vector = factory.createStateVector();
		vector.setOffset(offset);
		vector.setSize(size);
		return vector;
	}

	// ---- time events

	/**
	 * One time event for each time trigger of the statechart and its states, named
	 * <code>&lt;state&gt;_time_event_&lt;i&gt;</code>, traced to its trigger and declared in the
	 * flow's time event scope.
	 */
	protected void defineTimeEvents(ExecutionFlow flow, Statechart statechart) {
		SimpleScope timeEventScope = StextFactory.eINSTANCE.createSimpleScope();
		// Statechart-level events are prefixed with the flow's name, state events with the state's
		// full name.
		addTimeEvents(statechart, flow.getName(), timeEventScope);
		for (ExecutionState state : flow.getStates()) {
			addTimeEvents(state.getSourceElement(), state.getName(), timeEventScope);
		}
		// Added only when there are members, so a flow without time triggers gets no extra scope.
		if (!timeEventScope.getMembers().isEmpty()) {
			flow.getScopes().add(timeEventScope);
		}
	}

	protected void addTimeEvents(EObject reactive, String prefix, Scope scope) {
		// The index restarts at 0 for each element; names stay unique because the prefixes differ.
		int index = 0;
		for (TimeEventSpec spec : behaviorMapping.timeEventSpecs(reactive)) {
			TimeEvent timeEvent = factory.createTimeEvent();
			timeEvent.setName(prefix + "_" + SexecNames.TIME_EVENT + "_" + index++);
			timeEvent.setPeriodic(spec.getType() == TimeEventType.EVERY);
			originTracing.traceOrigin(timeEvent, spec);
			scope.getMembers().add(timeEvent);
			mapping.map(spec, timeEvent);
		}
	}

	// ---- react sequence

	/**
	 * For each slot of the state vector: the reactions of the active leaf there (a switch over
	 * the leaves of the slot); the statechart's own local reactions first (parent first) or last
	 * (child first).
	 */
	protected void defineReactSequence(ExecutionFlow flow, boolean parentFirst) {
		Statechart statechart = (Statechart) flow.getSourceElement();
		Sequence react = sexec._conceptSequence(SexecNames.REACT_SEQUENCE);
		react.setSourceElement(statechart);
		react.setComment("The reactions of the active states");
		// The statechart's own reactions. They go before the slot switches when parent first and
		// after them otherwise. They are left out when empty.
		Sequence flowReactions = behaviorMapping.chain(Collections.singletonList(flow), null);
		if (parentFirst && !flowReactions.getSteps().isEmpty()) {
			react.getSteps().add(flowReactions);
		}
		int size = flow.getStateVector().getSize();
		for (int slot = 0; slot < size; slot++) {
			StateSwitch stateSwitch = factory.createStateSwitch();
			stateSwitch.setStateConfigurationIdx(slot);
			stateSwitch.setComment("The active leaf state at position " + slot);
			for (ExecutionState leaf : flow.getStates()) {
				// A leaf belongs to the switch of the slot at its offset; composite states get no
				// case of their own.
				if (leaf.isLeaf() && leaf.getStateVector().getOffset() == slot) {
					Sequence chain = behaviorMapping.chain(behaviorMapping.reactingStates(leaf), SexecNames.REACT);
					// A leaf with nothing to react to gets no method and no case. The switch for
					// its slot is still added, possibly with no cases.
					if (chain.getSteps().isEmpty()) {
						continue;
					}
					Method method = sexec._method(SexecNames.REACT);
					method.setBody(chain);
					typeBuilder._protected(method);
					originTracing.traceOrigin(method, leaf);
					flow.getFeatures().add(method);
					stateSwitch.getCases().add(behaviorMapping.stateCase(leaf, sexec._call(chain)));
				}
			}
			react.getSteps().add(stateSwitch);
		}
		if (!parentFirst && !flowReactions.getSteps().isEmpty()) {
			react.getSteps().add(flowReactions);
		}
		flow.setReactSequence(react);
	}

	// ---- init sequences and methods

	/**
	 * The init sequence assigns the variables their initial values, the static init sequence the
	 * constants.
	 */
	protected void defineInitSequences(ExecutionFlow flow) {
		Sequence init = sexec._conceptSequence(SexecNames.INIT_SEQUENCE);
		Sequence staticInit = sexec._conceptSequence(SexecNames.STATIC_INIT_SEQUENCE);
		for (Scope scope : flow.getScopes()) {
			for (EObject member : scope.getMembers()) {
				// Variables without an initial value get no assignment. Members that are not
				// variable definitions, such as time events, are skipped.
				if (member instanceof VariableDefinition && ((VariableDefinition) member).getInitialValue() != null) {
					VariableDefinition variable = (VariableDefinition) member;
					Step assignment = sexec._execution(expressions._assign(expressions._ref(variable),
							EcoreUtil.copy(variable.getInitialValue())));
					(variable.isConst() ? staticInit : init).getSteps().add(assignment);
				}
			}
		}
		flow.setInitSequence(init);
		flow.setStaticInitSequence(staticInit);
	}

	protected void defineMethods(ExecutionFlow flow, Statechart statechart) {
		// Requires at least one enter sequence from the behaviour mapping; only the first is used,
		// and get(0) throws on an empty list.
		flow.getFeatures().add(method(SexecNames.ENTER, flow.getEnterSequences().get(0)));
		flow.getFeatures().add(method(SexecNames.EXIT, flow.getExitSequence()));
		eventBuffer.defineFeatures(flow);
		eventProcessing.defineFeatures(flow);
		microStep.microStep(flow);
		runCycleMethod.runCycle(flow);
	}

	/**
	 * A public method whose body is a sequence calling the given step.
	 */
	protected Method method(String name, Step step) {
		Method method = sexec._method(name);
		typeBuilder._public(method);
		method.setBody(sexec._sequence(name, sexec._call(step)));
		return method;
	}
}

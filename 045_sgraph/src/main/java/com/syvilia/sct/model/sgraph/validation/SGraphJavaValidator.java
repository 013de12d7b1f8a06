package com.syvilia.sct.model.sgraph.validation;

import com.syvilia.sct.model.sgraph.Choice;
import com.syvilia.sct.model.sgraph.CompositeElement;
import com.syvilia.sct.model.sgraph.Entry;
import com.syvilia.sct.model.sgraph.EntryKind;
import com.syvilia.sct.model.sgraph.Exit;
import com.syvilia.sct.model.sgraph.FinalState;
import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.sgraph.Synchronization;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.validation.AbstractDeclarativeValidator;
import org.eclipse.xtext.validation.Check;

/**
 * The structural rules of statecharts: how regions are entered, which nodes may have incoming and
 * outgoing transitions, and which nodes a transition may connect. Rules on the specifications
 * (triggers, guards, names) belong to the SText validators. Composed into the SText validator
 * with ComposedChecks.
 */
public class SGraphJavaValidator extends AbstractDeclarativeValidator {

	public static final String REGION_NO_DEFAULT_ENTRY_MSG = "A region must have a 'default' entry.";
	public static final String REGION_NO_DEFAULT_ENTRY_CODE = "RegionNoDefaultEntry";

	public static final String REGION_MULTIPLE_DEFAULT_ENTRIES_MSG = "A region must not have more than one 'default' entry.";
	public static final String REGION_MULTIPLE_DEFAULT_ENTRIES_CODE = "RegionMultipleDefaultEntries";

	public static final String INITIAL_ENTRY_WITH_IN_TRANS_MSG = "An initial entry must not have incoming transitions.";
	public static final String INITIAL_ENTRY_WITH_IN_TRANS_CODE = "InitialEntryWithInTrans";

	public static final String INITIAL_ENTRY_WITHOUT_OUT_TRANS_MSG = "An initial entry must have an outgoing transition.";
	public static final String INITIAL_ENTRY_WITHOUT_OUT_TRANS_CODE = "InitialEntryWithoutOutTrans";

	public static final String ENTRY_WITH_MULTIPLE_OUT_TRANS_MSG = "An entry must not have more than one outgoing transition.";
	public static final String ENTRY_WITH_MULTIPLE_OUT_TRANS_CODE = "EntryWithMultipleOutTrans";

	public static final String EXIT_WITH_OUT_TRANS_MSG = "An exit must not have outgoing transitions.";
	public static final String EXIT_WITH_OUT_TRANS_CODE = "ExitWithOutTrans";

	public static final String FINAL_STATE_WITH_OUT_TRANS_MSG = "A final state must not have outgoing transitions.";
	public static final String FINAL_STATE_WITH_OUT_TRANS_CODE = "FinalStateWithOutTrans";

	public static final String NODE_NOT_REACHABLE_MSG = "Node is not reachable.";
	public static final String NODE_NOT_REACHABLE_CODE = "NodeNotReachable";

	public static final String CHOICE_WITHOUT_OUT_TRANS_MSG = "A choice must have at least one outgoing transition.";
	public static final String CHOICE_WITHOUT_OUT_TRANS_CODE = "ChoiceWithoutOutTrans";

	public static final String SYNCHRONIZATION_WITHOUT_OUT_TRANS_MSG = "A synchronization must have at least one outgoing transition.";
	public static final String SYNCHRONIZATION_WITHOUT_OUT_TRANS_CODE = "SynchronizationWithoutOutTrans";

	public static final String TRANSITION_WITHOUT_TARGET_MSG = "A transition must have a target.";
	public static final String TRANSITION_WITHOUT_TARGET_CODE = "TransitionWithoutTarget";

	public static final String TRANSITION_ORTHOGONAL_MSG = "A transition must not connect orthogonal regions.";
	public static final String TRANSITION_ORTHOGONAL_CODE = "TransitionOrthogonal";

	@Override
	protected List<EPackage> getEPackages() {
		// Only elements of the SGraph package are checked.
		return Collections.singletonList(SGraphPackage.eINSTANCE);
	}

	/**
	 * A region with nodes is entered through exactly one default entry. An empty region needs
	 * none.
	 */
	@Check
	public void checkRegionDefaultEntry(Region region) {
		// A region without vertices is not checked.
		if (region.getVertices().isEmpty()) {
			return;
		}
		long defaultEntries = region.getVertices().stream().filter(this::isDefaultEntry).count();
		if (defaultEntries == 0) {
			// A null feature puts the error on the whole region.
			error(REGION_NO_DEFAULT_ENTRY_MSG, region, null, REGION_NO_DEFAULT_ENTRY_CODE);
		} else if (defaultEntries > 1) {
			error(REGION_MULTIPLE_DEFAULT_ENTRIES_MSG, region, null, REGION_MULTIPLE_DEFAULT_ENTRIES_CODE);
		}
	}

	@Check
	public void checkEntry(Entry entry) {
		// Only initial entries must have no incoming transition and at least one outgoing. The
		// limit of one outgoing transition applies to every kind of entry.
		if (entry.getKind() == EntryKind.INITIAL) {
			if (!entry.getIncomingTransitions().isEmpty()) {
				error(INITIAL_ENTRY_WITH_IN_TRANS_MSG, entry, null, INITIAL_ENTRY_WITH_IN_TRANS_CODE);
			}
			if (entry.getOutgoingTransitions().isEmpty()) {
				error(INITIAL_ENTRY_WITHOUT_OUT_TRANS_MSG, entry, null, INITIAL_ENTRY_WITHOUT_OUT_TRANS_CODE);
			}
		}
		if (entry.getOutgoingTransitions().size() > 1) {
			error(ENTRY_WITH_MULTIPLE_OUT_TRANS_MSG, entry, null, ENTRY_WITH_MULTIPLE_OUT_TRANS_CODE);
		}
	}

	@Check
	public void checkExit(Exit exit) {
		if (!exit.getOutgoingTransitions().isEmpty()) {
			error(EXIT_WITH_OUT_TRANS_MSG, exit, null, EXIT_WITH_OUT_TRANS_CODE);
		}
	}

	@Check
	public void checkFinalState(FinalState finalState) {
		if (!finalState.getOutgoingTransitions().isEmpty()) {
			error(FINAL_STATE_WITH_OUT_TRANS_MSG, finalState, null, FINAL_STATE_WITH_OUT_TRANS_CODE);
		}
	}

	/**
	 * States, final states, choices and synchronizations are entered only by transitions; a composite
	 * state also by a transition from outside into its regions (as a fork enters orthogonal ones).
	 * Entries are where regions start, and an exit that nothing leads to is harmless.
	 */
	@Check
	public void checkVertexReachable(Vertex vertex) {
		if (vertex instanceof Entry || vertex instanceof Exit) {
			return;
		}
		// A transition whose source is the vertex or lies inside it does not count as entering it.
		// A vertex with nothing inside it and no incoming transition matches on an empty stream,
		// so it is reported.
		if (vertex.getIncomingTransitions().isEmpty() && EcoreUtil2.eAllOfType(vertex, Vertex.class).stream()
				.flatMap(inner -> inner.getIncomingTransitions().stream()).allMatch(transition -> EcoreUtil.isAncestor(vertex, transition.getSource()))) {
			error(NODE_NOT_REACHABLE_MSG, vertex, null, NODE_NOT_REACHABLE_CODE);
		}
	}

	@Check
	public void checkChoice(Choice choice) {
		if (choice.getOutgoingTransitions().isEmpty()) {
			error(CHOICE_WITHOUT_OUT_TRANS_MSG, choice, null, CHOICE_WITHOUT_OUT_TRANS_CODE);
		}
	}

	@Check
	public void checkSynchronization(Synchronization synchronization) {
		if (synchronization.getOutgoingTransitions().isEmpty()) {
			error(SYNCHRONIZATION_WITHOUT_OUT_TRANS_MSG, synchronization, null, SYNCHRONIZATION_WITHOUT_OUT_TRANS_CODE);
		}
	}

	@Check
	public void checkTransitionTarget(Transition transition) {
		if (transition.getTarget() == null) {
			error(TRANSITION_WITHOUT_TARGET_MSG, transition, null, TRANSITION_WITHOUT_TARGET_CODE);
		}
	}

	/**
	 * The innermost element that contains both source and target must be a region. If it is a
	 * composite (a state or the statechart), they lie in different regions of it, which run in
	 * parallel; a synchronization in the enclosing region joins or forks them instead.
	 */
	@Check
	public void checkTransitionOrthogonal(Transition transition) {
		// A missing target is reported by checkTransitionTarget, so it is not reported here as
		// well.
		if (transition.getSource() == null || transition.getTarget() == null) {
			return;
		}
		// Going outward from the source, the first container the target also has is their
		// innermost common one. A source in region r1 of state S and a target in region r2 of S
		// meet at S, which is an error. A state and its own substate meet at the state's region,
		// which is allowed.
		List<EObject> targetContainers = containers(transition.getTarget());
		for (EObject container : containers(transition.getSource())) {
			if (targetContainers.contains(container)) {
				if (container instanceof CompositeElement) {
					error(TRANSITION_ORTHOGONAL_MSG, transition, null, TRANSITION_ORTHOGONAL_CODE);
				}
				// Only the innermost common container matters.
				return;
			}
		}
	}

	/**
	 * A default entry is an initial entry without a name or named "default"; named initial
	 * entries are entry points.
	 */
	protected boolean isDefaultEntry(Vertex vertex) {
		if (vertex instanceof Entry && ((Entry) vertex).getKind() == EntryKind.INITIAL) {
			String name = vertex.getName();
			// The name is trimmed, so a blank name or " default " also marks a default entry.
			return name == null || name.trim().isEmpty() || "default".equals(name.trim());
		}
		return false;
	}

	/**
	 * The containers of the vertex from the inside out: its region, the composite of that
	 * region, and so on up to the statechart.
	 */
	protected List<EObject> containers(Vertex vertex) {
		List<EObject> containers = new ArrayList<>();
		// The vertex itself is not in the list.
		for (EObject container = vertex.eContainer(); container != null; container = container.eContainer()) {
			containers.add(container);
		}
		return containers;
	}
}

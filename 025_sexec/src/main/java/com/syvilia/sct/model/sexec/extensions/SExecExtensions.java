package com.syvilia.sct.model.sexec.extensions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Direction;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.adapter.OriginTracing;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.ExecutionRegion;
import com.syvilia.sct.model.sexec.ExecutionScope;
import com.syvilia.sct.model.sexec.ExecutionState;
import com.syvilia.sct.model.sexec.Method;
import com.syvilia.sct.model.sexec.Sequence;
import com.syvilia.sct.model.sexec.Step;
import com.syvilia.sct.model.sexec.TimeEvent;
import com.syvilia.sct.model.sexec.transformation.SexecNames;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.StatechartScope;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

/**
 * Navigation of execution flows: their statechart, scopes, declarations, time events, methods and
 * the roles of their steps.
 */
@Singleton
public class SExecExtensions {

	@Inject
	protected ExpressionExtensions expressionExtensions;

	@Inject
	protected OriginTracing originTracing;

	@Inject
	protected ITypeSystem typeSystem;

	public boolean exists(Object it) {
		return it != null;
	}

	public <T extends EObject> T eContainerOfType(EObject it, Class<T> type) {
		return EcoreUtil2.getContainerOfType(it, type);
	}

	/**
	 * The flow that holds the element, or the element itself if it is a flow.
	 */
	public ExecutionFlow flow(EObject it) {
		// getContainerOfType starts at the object itself, so a flow gives itself; null if no flow
		// holds the element.
		return EcoreUtil2.getContainerOfType(it, ExecutionFlow.class);
	}

	/**
	 * The statechart of a flow (its source element) or of an element of a flow or of a statechart.
	 */
	public Statechart statechart(EObject it) {
		if (it == null) {
			return null;
		}
		ExecutionFlow flow = flow(it);
		// The flow's source element wins over containment, so elements of a flow placed outside
		// the statechart still find it.
		if (flow != null && flow.getSourceElement() instanceof Statechart) {
			return (Statechart) flow.getSourceElement();
		}
		// The fallback covers elements that sit inside a statechart rather than a flow.
		return EcoreUtil2.getContainerOfType(it, Statechart.class);
	}

	/**
	 * The scope that contains the element, e.g. the one that declares a declaration; null if none does.
	 */
	public Scope scope(EObject it) {
		// A scope gives itself, since the search starts at the element.
		return EcoreUtil2.getContainerOfType(it, Scope.class);
	}

	/**
	 * The declaration an expression refers to, or the declaration itself.
	 */
	public Declaration definition(EObject it) {
		if (it instanceof Declaration) {
			return (Declaration) it;
		}
		if (it instanceof Expression) {
			// A reference target that is not a declaration gives null.
			EObject target = expressionExtensions.featureOrReference(it);
			return target instanceof Declaration ? (Declaration) target : null;
		}
		return null;
	}

	public Event event(Declaration it) {
		return it instanceof Event ? (Event) it : null;
	}

	/**
	 * An event carries a value if it has a type other than void.
	 */
	public boolean hasValue(Event it) {
		// Both an untyped event and a void one have no value.
		return it != null && it.getType() != null && !typeSystem.isVoid(it.getType());
	}

	/**
	 * The event has a value property among its meta features.
	 */
	public boolean hasMetaValue(Event it) {
		if (it == null) {
			return false;
		}
		for (Declaration feature : it.getMetaFeatures()) {
			// Matched by type and name only, so any property named value counts, not only the one
			// EventProcessing creates.
			if (feature instanceof Property && SexecNames.VALUE.equals(feature.getName())) {
				return true;
			}
		}
		return false;
	}

	public boolean isOutEvent(Event it) {
		return it != null && it.getDirection() == Direction.OUT;
	}

	public boolean isInEvent(Event it) {
		return it != null && it.getDirection() == Direction.IN;
	}

	public boolean isLocalEvent(Event it) {
		// Time events are excluded even when their direction is local, unlike the plain direction
		// checks above.
		return it != null && !(it instanceof TimeEvent) && it.getDirection() == Direction.LOCAL;
	}

	// scopes

	public Iterable<InterfaceScope> getInterfaceScopes(ExecutionFlow it) {
		return Iterables.filter(it.getScopes(), InterfaceScope.class);
	}

	/**
	 * The interface scope that declares the element; for a flow its default (unnamed) interface.
	 */
	public InterfaceScope getInterfaceScope(EObject it) {
		if (it instanceof ExecutionFlow) {
			// A flow stands for its default interface; null when it has no unnamed interface.
			return getDefaultScope((ExecutionFlow) it);
		}
		return EcoreUtil2.getContainerOfType(it, InterfaceScope.class);
	}

	/**
	 * The unnamed interface scope, or null.
	 */
	public InterfaceScope getDefaultScope(ExecutionFlow it) {
		for (InterfaceScope scope : getInterfaceScopes(it)) {
			if (!isNamedScope(scope)) {
				return scope;
			}
		}
		return null;
	}

	public Iterable<InterfaceScope> getNamedInterfaceScopes(ExecutionFlow it) {
		return Iterables.filter(getInterfaceScopes(it), s -> isNamedScope(s));
	}

	public Iterable<InterfaceScope> getNamedInterfaces(ExecutionFlow it) {
		return getNamedInterfaceScopes(it);
	}

	public boolean isNamedScope(Scope it) {
		// An empty name counts as unnamed, just like null.
		return it instanceof InterfaceScope && ((InterfaceScope) it).getName() != null
				&& !((InterfaceScope) it).getName().isEmpty();
	}

	public boolean isInNamedInterface(Declaration it) {
		return isNamedScope(scope(it));
	}

	/**
	 * The name of an unnamed interface: "default"; else the interface's name.
	 */
	public String defaultInterfaceName(Scope it) {
		return isNamedScope(it) ? ((InterfaceScope) it).getName() : SexecNames.DEFAULT_INTERFACE;
	}

	/**
	 * The default interface and the internal scopes, the scopes whose members the state machine holds
	 * itself.
	 */
	public Iterable<StatechartScope> getUnnamedInterfacesAndInternal(ExecutionFlow it) {
		// Keeps every statechart scope except named interfaces: the unnamed interface and all
		// internal scopes.
		return Iterables.filter(Iterables.filter(it.getScopes(), StatechartScope.class), s -> !isNamedScope(s));
	}

	public boolean isInternalScope(Scope it) {
		return it instanceof InternalScope;
	}

	public Iterable<InternalScope> getInternalScopes(ExecutionFlow it) {
		return Iterables.filter(it.getScopes(), InternalScope.class);
	}

	public InternalScope getInternalScope(ExecutionFlow it) {
		// Only the first internal scope; null when there is none.
		return Iterables.getFirst(getInternalScopes(it), null);
	}

	/**
	 * The scope that declares the flow's time events, or null if it has none.
	 */
	public Scope getTimeEventScope(ExecutionFlow it) {
		for (Scope scope : it.getScopes()) {
			// The first scope with at least one time event; later ones are not considered.
			if (!Iterables.isEmpty(Iterables.filter(scope.getDeclarations(), TimeEvent.class))) {
				return scope;
			}
		}
		return null;
	}

	/**
	 * "interface" plus the name of a named interface, "interface" for the default one, else
	 * "internal scope" or "time events".
	 */
	public CharSequence scopeDescription(Scope it) {
		if (it instanceof InterfaceScope) {
			return isNamedScope(it) ? "interface '" + ((InterfaceScope) it).getName() + "'" : "default interface";
		}
		if (it instanceof InternalScope) {
			return "internal scope";
		}
		// Any scope that is neither an interface nor internal is described as time events.
		return "time events";
	}

	// declarations

	public Iterable<EventDefinition> getEventDefinitions(Scope it) {
		return Iterables.filter(it.getDeclarations(), EventDefinition.class);
	}

	public Iterable<VariableDefinition> getVariableDefinitions(Scope it) {
		return Iterables.filter(it.getDeclarations(), VariableDefinition.class);
	}

	public Iterable<OperationDefinition> getOperations(Scope it) {
		return Iterables.filter(it.getDeclarations(), OperationDefinition.class);
	}

	public boolean hasOperations(Scope it) {
		return !Iterables.isEmpty(getOperations(it));
	}

	public Iterable<Declaration> eventAndVariableDefinitions(Scope it) {
		return Iterables.filter(it.getDeclarations(),
				d -> d instanceof EventDefinition || d instanceof VariableDefinition);
	}

	public ArrayList<EventDefinition> getIncomingEvents(Scope it) {
		// A fresh list on each call, so callers may change it.
		return eventsOf(it, Direction.IN);
	}

	public ArrayList<EventDefinition> getOutgoingEvents(Scope it) {
		return eventsOf(it, Direction.OUT);
	}

	protected ArrayList<EventDefinition> eventsOf(Scope it, Direction direction) {
		ArrayList<EventDefinition> events = new ArrayList<>();
		for (EventDefinition event : getEventDefinitions(it)) {
			if (event.getDirection() == direction) {
				events.add(event);
			}
		}
		return events;
	}

	/**
	 * The in events of all scopes of the flow, in scope order.
	 */
	public List<EventDefinition> getIncomingEvents(ExecutionFlow it) {
		List<EventDefinition> events = new ArrayList<>();
		for (Scope scope : it.getScopes()) {
			// Only event definitions are collected, so time events never appear here.
			events.addAll(getIncomingEvents(scope));
		}
		return events;
	}

	public boolean hasIncomingEvents(Scope it) {
		return !getIncomingEvents(it).isEmpty();
	}

	public boolean hasOutgoingEvents(ExecutionFlow it) {
		for (Scope scope : it.getScopes()) {
			if (!getOutgoingEvents(scope).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The events of all scopes of the flow, time events included, in scope order.
	 */
	public Iterable<Event> getAllEvents(ExecutionFlow it) {
		List<Event> events = new ArrayList<>();
		for (Scope scope : it.getScopes()) {
			// Takes every Event declaration, time events included, unlike getIncomingEvents.
			Iterables.addAll(events, Iterables.filter(scope.getDeclarations(), Event.class));
		}
		return events;
	}

	public Iterable<VariableDefinition> getAllVariableDefinitions(ExecutionFlow it) {
		List<VariableDefinition> variables = new ArrayList<>();
		for (Scope scope : it.getScopes()) {
			Iterables.addAll(variables, getVariableDefinitions(scope));
		}
		return variables;
	}

	/**
	 * The properties of all scopes of the flow, then those among its features.
	 */
	public Iterable<Property> getProperties(ExecutionFlow it) {
		List<Property> properties = new ArrayList<>();
		for (Scope scope : it.getScopes()) {
			Iterables.addAll(properties, Iterables.filter(scope.getDeclarations(), Property.class));
		}
		// Scope properties come before the flow's own property features.
		Iterables.addAll(properties, Iterables.filter(it.getFeatures(), Property.class));
		return properties;
	}

	/**
	 * The complex types that the flow defines among its features.
	 */
	public LinkedList<ComplexType> derivedComplexTypes(ExecutionFlow it) {
		LinkedList<ComplexType> types = new LinkedList<>();
		for (Declaration feature : it.getFeatures()) {
			if (feature instanceof ComplexType) {
				types.add((ComplexType) feature);
			}
		}
		return types;
	}

	/**
	 * The property is assigned inside another expression somewhere in its flow, e.g. a = (b = 1).
	 */
	public boolean needsAssignMethod(Property it) {
		ExecutionFlow flow = flow(it);
		if (flow == null) {
			return false;
		}
		for (AssignmentExpression assignment : EcoreUtil2.eAllOfType(flow, AssignmentExpression.class)) {
			// Only assignments nested in another expression count; a top-level assignment needs no
			// assign method. The target is compared by identity with the declaration it refers to.
			if (assignment.eContainer() instanceof Expression && definition(assignment.getVarRef()) == it) {
				return true;
			}
		}
		return false;
	}

	// time events

	public ArrayList<TimeEvent> getTimeEvents(ExecutionFlow it) {
		ArrayList<TimeEvent> events = new ArrayList<>();
		// A null flow gives an empty list, so indexOf returns -1 for a time event outside any
		// flow.
		if (it == null) {
			return events;
		}
		for (Scope scope : it.getScopes()) {
			Iterables.addAll(events, Iterables.filter(scope.getDeclarations(), TimeEvent.class));
		}
		return events;
	}

	public boolean isTimed(ExecutionFlow it) {
		return !getTimeEvents(it).isEmpty();
	}

	/**
	 * The index of the time event among the time events of its flow.
	 */
	public int indexOf(TimeEvent it) {
		// -1 when the event is not among them. Positions follow scope order, then declaration
		// order; for example, scopes holding a and then b, c give 0, 1, 2.
		return getTimeEvents(flow(it)).indexOf(it);
	}

	// states

	public boolean hasHistory(ExecutionFlow it) {
		// A history vector of size 0 counts as no history.
		return it.getHistoryVector() != null && it.getHistoryVector().getSize() > 0;
	}

	/**
	 * The states inside the scope (all levels, in document order).
	 */
	public List<ExecutionState> subStates(ExecutionScope it) {
		List<ExecutionState> states = new ArrayList<>();
		for (ExecutionScope sub : it.getSubScopes()) {
			if (sub instanceof ExecutionState) {
				states.add((ExecutionState) sub);
			}
			// Depth-first: a state comes before the states nested in it, which come before its
			// next sibling. Regions are walked through but not listed.
			states.addAll(subStates(sub));
		}
		return states;
	}

	public List<ExecutionRegion> regions(ExecutionState it) {
		List<ExecutionRegion> regions = new ArrayList<>();
		Iterables.addAll(regions, Iterables.filter(it.getSubScopes(), ExecutionRegion.class));
		return regions;
	}

	/**
	 * The method that performs the reactions of an active leaf state in a cycle, or null if the
	 * state has none.
	 */
	public Method reactMethod(ExecutionState it) {
		ExecutionFlow flow = flow(it);
		if (flow == null) {
			return null;
		}
		for (Method method : Iterables.filter(flow.getFeatures(), Method.class)) {
			// Several react methods may share the name, so the origin traced back to the state
			// decides.
			if (SexecNames.REACT.equals(method.getName()) && originTracing.origin(method) == it) {
				return method;
			}
		}
		return null;
	}

	// the roles of steps

	public boolean isCheckFunction(Step it) {
		// A check counts only when it sits directly in a reaction.
		return it instanceof com.syvilia.sct.model.sexec.Check && it.eContainer() instanceof com.syvilia.sct.model.sexec.Reaction;
	}

	public boolean isEffect(Step it) {
		return it.eContainingFeature() == com.syvilia.sct.model.sexec.SexecPackage.Literals.REACTION__EFFECT;
	}

	public boolean isEntryAction(Step it) {
		return it.eContainingFeature() == com.syvilia.sct.model.sexec.SexecPackage.Literals.EXECUTION_STATE__ENTRY_ACTION;
	}

	public boolean isExitAction(Step it) {
		return it.eContainingFeature() == com.syvilia.sct.model.sexec.SexecPackage.Literals.EXECUTION_STATE__EXIT_ACTION;
	}

	public boolean isEnterSequence(Step it) {
		// Only the default enter sequence; deep and shallow ones are told apart by their names.
		return it instanceof Sequence
				&& it.eContainingFeature() == com.syvilia.sct.model.sexec.SexecPackage.Literals.EXECUTION_SCOPE__ENTER_SEQUENCES
				&& SexecNames.ENTER_SEQUENCE_DEFAULT.equals(it.getName());
	}

	public boolean isDeepEnterSequence(Step it) {
		return it instanceof Sequence && SexecNames.DEEP_ENTER_SEQUENCE.equals(it.getName())
				&& it.eContainingFeature() == com.syvilia.sct.model.sexec.SexecPackage.Literals.EXECUTION_SCOPE__ENTER_SEQUENCES;
	}

	public boolean isShallowEnterSequence(Step it) {
		return it instanceof Sequence && SexecNames.SHALLOW_ENTER_SEQUENCE.equals(it.getName())
				&& it.eContainingFeature() == com.syvilia.sct.model.sexec.SexecPackage.Literals.EXECUTION_SCOPE__ENTER_SEQUENCES;
	}

	public boolean isExitSequence(Step it) {
		return it.eContainingFeature() == com.syvilia.sct.model.sexec.SexecPackage.Literals.EXECUTION_SCOPE__EXIT_SEQUENCE;
	}

	public boolean isReactSequence(Step it) {
		return it.eContainingFeature() == com.syvilia.sct.model.sexec.SexecPackage.Literals.EXECUTION_NODE__REACT_SEQUENCE;
	}
}

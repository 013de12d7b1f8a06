/*
 * Answers generator questions about an execution flow: which events, variables and operations its
 * scopes declare, which interface scope is the unnamed default, which interface scope owns a
 * declaration, and whether a property is assigned inside a larger expression. Most queries start
 * from the flow's scope list, filter it by scope type, then filter each scope's declarations by
 * definition type. The methods keep no state between calls, so they can be called in any order.
 */
package com.syvilia.sct.generator.typescript;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Property;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.extensions.SExecExtensions;
import com.syvilia.sct.model.sgraph.Scope;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

/**
 * Navigation helpers for execution flows, their scopes and declarations.
 */

public class Navigation extends SExecExtensions {

	/**
	 * Concatenates the per-scope results of the inherited Scope overload, following the order of
	 * the flow's scopes, so events keep the order in which their scopes and declarations appear.
	 */
	public List<EventDefinition> getOutgoingEvents(ExecutionFlow flow) {
		ArrayList<EventDefinition> events = new ArrayList<EventDefinition>();
		EList<Scope> scopes = flow.getScopes();
		for (final Scope scope : scopes) {
			ArrayList<EventDefinition> outgoingEvents = getOutgoingEvents((Scope) scope);
			events.addAll(outgoingEvents);
		}
		return events;
	}
	
	/**
	 * Builds the full event list only to test it for emptiness, so its cost grows with the number
	 * of scopes.
	 */
	public boolean hasOutgoingEvents(ExecutionFlow flow) {
		List<EventDefinition> _outgoingEvents = getOutgoingEvents(flow);
		boolean _isEmpty = _outgoingEvents.isEmpty();
		boolean _not = (!_isEmpty);
		return _not;
	}
	
	/**
	 * Copies the events into a new list in scope order, so callers may change the result without
	 * touching the model.
	 */
	public ArrayList<EventDefinition> getInternalScopeEvents(final ExecutionFlow flow) {
		final ArrayList<EventDefinition> events = new ArrayList<EventDefinition>();
		final Iterable<InternalScope> internalScopes = getInternalScopes(flow);
		internalScopes.forEach(scope -> {Iterables.addAll(events, getEventDefinitions(scope));});
		return events;
	}
	
	public ArrayList<VariableDefinition> getInternalScopeVariables(final ExecutionFlow flow) {
		final ArrayList<VariableDefinition> variables = new ArrayList<VariableDefinition>();
		final Iterable<InternalScope> internalScopes = getInternalScopes(flow);
		internalScopes.forEach(scope -> {Iterables.addAll(variables, getVariableDefinitions(scope));});
		return variables;
	}
	
	/**
	 * The default scope is the first interface scope whose name is null or empty.
	 * IterableExtensions.head yields null when no such scope exists, so callers must handle a flow
	 * with only named interfaces.
	 */
	public InterfaceScope getDefaultScope(final ExecutionFlow flow) {
		Iterable<InterfaceScope> _interfaceScopes = getInterfaceScopes(flow);
		Iterable<InterfaceScope> _filter = IterableExtensions.<InterfaceScope>filter(_interfaceScopes, scope -> {return (((scope.getName() == null) || scope.getName().isEmpty()));});
		return IterableExtensions.<InterfaceScope>head(_filter);
	}
	
	/**
	 * Guava's filter returns a lazy view, so later changes to the flow's scope list show through
	 * to the result.
	 */
	public Iterable<InternalScope> getInternalScopes(final ExecutionFlow flow) {
		EList<Scope> _scopes = flow.getScopes();
		return Iterables.<InternalScope>filter(_scopes, InternalScope.class);
	}
	
	public boolean hasEvents(final Scope scope) {
		final Iterable<EventDefinition> events = getEventDefinitions(scope);
		boolean _isEmpty = IterableExtensions.isEmpty(events);
		boolean _not = (!_isEmpty);
		return _not;
	}
	
	/**
	 * A lazy view over the scope's declarations that keeps only EventDefinition instances and
	 * preserves their order.
	 */
	public Iterable<EventDefinition> getEventDefinitions(final Scope scope) {
		EList<Declaration> _declarations = scope.getDeclarations();
		return Iterables.<EventDefinition>filter(_declarations, EventDefinition.class);
	}
	
	public Iterable<OperationDefinition> getOperations(final Scope scope) {
		EList<Declaration> _declarations = scope.getDeclarations();
		return Iterables.<OperationDefinition>filter(_declarations, OperationDefinition.class);
	}
	
	public boolean hasOperations(final Scope scope) {
		final Iterable<OperationDefinition> operations = getOperations(scope);
		boolean _isEmpty = IterableExtensions.isEmpty(operations);
		boolean _not = (!_isEmpty);
		return _not;
	}
	
	/**
	 * Yields null when the property sits in any container other than an InterfaceScope, such as an
	 * internal scope.
	 */
	protected InterfaceScope _scope(final Property property) {
		InterfaceScope _xifexpression = null;
		EObject _eContainer = property.eContainer();
		if ((_eContainer instanceof InterfaceScope)) {
			EObject _eContainer_1 = property.eContainer();
			_xifexpression = ((InterfaceScope)_eContainer_1);
		}
		return _xifexpression;
	}
	
	protected InterfaceScope _scope(final Event event) {
		InterfaceScope _xifexpression = null;
		EObject _eContainer = event.eContainer();
		if ((_eContainer instanceof InterfaceScope)) {
			EObject _eContainer_1 = event.eContainer();
			_xifexpression = ((InterfaceScope)_eContainer_1);
		}
		return _xifexpression;
	}
	
	protected InterfaceScope _scope(final Operation operation) {
		InterfaceScope _xifexpression = null;
		EObject _eContainer = operation.eContainer();
		if ((_eContainer instanceof InterfaceScope)) {
			EObject _eContainer_1 = operation.eContainer();
			_xifexpression = ((InterfaceScope)_eContainer_1);
		}
		return _xifexpression;
	}
	
	/**
	 * Folds every AssignmentExpression in the flow into a set of the properties they target, then
	 * checks whether that set holds the given property. The model is walked again on each call.
	 */
	public boolean needsAssignMethod(final Property property) {
		ExecutionFlow _flow = flow(property);
		TreeIterator<EObject> _eAllContents = _flow.eAllContents();
		Iterator<AssignmentExpression> _filter = Iterators.<AssignmentExpression>filter(_eAllContents, AssignmentExpression.class);
		HashSet<Property> _hashSet = new HashSet<Property>();
		final Functions.Function2<HashSet<Property>, AssignmentExpression, HashSet<Property>> _function = (HashSet<Property> l, AssignmentExpression e) -> {
			HashSet<Property> _xifexpression = null;
			boolean _switchResult = false;
			EObject _eContainer = e.eContainer();
			boolean _matched = false;
			// Only assignments nested inside another expression count. For example, with "x = (y =
			// 1)", only y is added, because "x = ..." has a non-expression container. Top-level
			// assignments never mark a property.
			if (_eContainer instanceof Expression) {
				_matched=true;
				Expression _varRef = e.getVarRef();
				Declaration _definition = definition(_varRef);
				_switchResult = (_definition instanceof Property);
			}
			if (!_matched) {
				_switchResult = false;
			}
			if (_switchResult) {
				Expression _varRef_1 = e.getVarRef();
				Declaration _definition_1 = definition(_varRef_1);
				// The HashSet drops duplicates, so a property assigned many times is stored once.
				l.add(((Property) _definition_1));
			}
			_xifexpression = l;
			return _xifexpression;
		};
		final HashSet<Property> assigned = IteratorExtensions.<AssignmentExpression, HashSet<Property>>fold(_filter, _hashSet, _function);
		return assigned.contains(property);
	}
	
	protected ExecutionFlow _flow(final ExecutionFlow flow) {
		return flow;
	}
	
	/**
	 * Checks Event first, then Operation, then Property. A declaration of any other type goes to
	 * the exception branch, and so does null, because instanceof is false for null.
	 */
	public InterfaceScope scope(final Declaration declaration) {
		if (declaration instanceof Event) {
			return _scope((Event)declaration);
		} else if (declaration instanceof Operation) {
			return _scope((Operation)declaration);
		} else if (declaration instanceof Property) {
			return _scope((Property)declaration);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(declaration).toString());
		}
	}
	
	/**
	 * Returns the flow it is given unchanged.
	 */
	public ExecutionFlow flow(final ExecutionFlow flow) {
		return _flow(flow);
	}
}

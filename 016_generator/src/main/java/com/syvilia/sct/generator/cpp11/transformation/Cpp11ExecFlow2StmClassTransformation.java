/*
 * Rewrites an execution flow in place before C++ class generation. It walks every element of the
 * flow and replaces references to the state machine concept named "@nextEvent" with an expression
 * built from the flow's dispatch-event method and a call of its next-event method. It then
 * collects argument expressions that call traceSubCycleStart or traceSubCycleEnd and removes them
 * from the runSubmachineCycle body. The boolean result reports only that removal.
 */
package com.syvilia.sct.generator.cpp11.transformation;

import com.google.common.collect.Iterators;
import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.ExpressionBuilder;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.generator.core.extensions.EventQueueExtension;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sexec.concepts.StateMachineBehaviorConcept;
import com.syvilia.sct.model.sexec.concepts.SubMachine;

import java.util.HashSet;
import java.util.Objects;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class Cpp11ExecFlow2StmClassTransformation {
	@Inject
	@Extension
	protected EventQueueExtension _eventQueueExtension;
	
	@Inject
	@Extension
	protected StateMachineBehaviorConcept _stateMachineBehaviorConcept;
	
	@Inject
	@Extension
	protected ExpressionBuilder _expressionBuilder;
	
	@Inject
	@Extension
	protected ExpressionExtensions _expressionExtensions;
	
	@Inject
	@Extension
	protected SubMachine _subMachine;
	
	public boolean substitueStateMachineConcepts(ExecutionFlow flow) {
		boolean result = false;
		
		// Keeps references whose target is a NamedElement that the behavior concept recognizes, so
		// the NamedElement cast in replaceNextEvent cannot fail.
		Functions.Function1<ElementReferenceExpression, Boolean> isStateMachineReference = (ElementReferenceExpression element) -> (element.getReference() instanceof NamedElement && _stateMachineBehaviorConcept
				.isStateMachineConcept(((NamedElement) element.getReference())));
		
		// Other state machine concepts pass the filter but stay untouched; only the "@nextEvent"
		// name is swapped for the builder's _with of the dispatch reference and the next-event
		// call.
		Procedures.Procedure1<ElementReferenceExpression> replaceNextEvent = (ElementReferenceExpression element) -> {
			EObject _reference = element.getReference();
			String _name = ((NamedElement) _reference).getName();
			boolean _equals = Objects.equals(_name, "@nextEvent");
			if (_equals) {
				EcoreUtil.replace(element,
						this._expressionBuilder._with(
								this._expressionBuilder._ref(this._eventQueueExtension.dispatchEventMethod(flow), new Expression[0]),
								this._expressionBuilder._call(
										this._eventQueueExtension.nextEventMethod(flow))));
			}
		};
		IteratorExtensions.<ElementReferenceExpression>forEach(
				IteratorExtensions.<ElementReferenceExpression>filter(Iterators.<ElementReferenceExpression>filter(
						flow.eAllContents(), ElementReferenceExpression.class), isStateMachineReference),
				replaceNextEvent);
		
		// ----- remove trace sub-cycle start/end calls from runSubmachineCycle -----
		HashSet<ArgumentExpression> traceExprToRemove = CollectionLiterals.<ArgumentExpression>newHashSet();
		// Matches calls by the name of their feature or reference; the cast expects every argument
		// expression in the flow to point at a NamedElement.
		Functions.Function1<ArgumentExpression, Boolean> _function = (ArgumentExpression argument) -> {
			return (Objects.equals(((NamedElement) this._expressionExtensions.featureOrReference(argument))
					.getName(), "traceSubCycleStart")
					|| Objects.equals(((NamedElement) this._expressionExtensions.featureOrReference(argument))
							.getName(), "traceSubCycleEnd"));
		};
		
		// Matches are gathered into a set first, so the tree is not edited while eAllContents is
		// still walking it.
		Procedures.Procedure1<ArgumentExpression> _function_1 = (ArgumentExpression argument) -> {
			traceExprToRemove.add(argument);
		};

		IteratorExtensions.<ArgumentExpression>forEach(
				IteratorExtensions.<ArgumentExpression>filter(
						Iterators.<ArgumentExpression>filter(flow.eAllContents(), ArgumentExpression.class),
						_function),
				_function_1);
		
		boolean removed = false;
		boolean _isNullOrEmpty = IterableExtensions.isNullOrEmpty(traceExprToRemove);
		boolean _not = (!_isNullOrEmpty);
		// runSubmachineCycle is looked up only when something matched, so flows without trace
		// calls never need that operation.
		if (_not) {
			Expression _implementation = this._subMachine.getRunSubmachineCycle(flow).getImplementation();
			// Only matches that are direct entries of this BlockExpression are removed; trace
			// calls nested anywhere else stay in the flow.
			removed = ((BlockExpression) _implementation).getExpressions().removeAll(traceExprToRemove);
		}
		
		result = removed;
		return result;
	}
}

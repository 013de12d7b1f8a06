/*
 * Rewrites postfix increment and decrement actions into plain assignments, so x++ becomes x = x +
 * 1 and x-- becomes x = x - 1. modify first collects the distinct containers of all postfix
 * expressions and then rewrites the postfix entries in each container's action list. Only
 * containers that are reaction effects change, so a postfix expression nested inside another
 * expression stays as it is. Collecting first keeps the content walk apart from the edits.
 */
package com.syvilia.sct.generator.scxml.modifications;

import com.google.common.collect.Iterators;
import com.syvilia.base.expressions.expressions.AdditiveOperator;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.AssignmentOperator;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.NumericalAddSubtractExpression;
import com.syvilia.base.expressions.expressions.PostFixOperator;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.ReactionEffect;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

public class PostFixModification implements IModification {

	/**
	 * Single shared factory used for every node the rewrite builds.
	 */
	@Extension
	protected static ExpressionsFactory _expressionsFactory = ExpressionsFactory.eINSTANCE;

	@Override
	public void modify(Statechart statechart) {
		HashSet<EObject> _newHashSet = CollectionLiterals.<EObject> newHashSet();
		final HashSet<EObject> eContainers = _newHashSet;
		final Function1<PostFixUnaryExpression, EObject> _function = (PostFixUnaryExpression it) -> {
			return it.eContainer();
		};
		// Containers go into a set, so an effect holding several postfix actions is visited once,
		// and all its postfix actions are handled in that one pass.
		final Set<EObject> _set = IteratorExtensions
				.<EObject> toSet(IteratorExtensions.<PostFixUnaryExpression, EObject> map(Iterators
						.<PostFixUnaryExpression> filter(statechart.eAllContents(), PostFixUnaryExpression.class),
						_function));
		eContainers.addAll(_set);
		final Consumer<EObject> _function_2 = (EObject eo) -> {
			this.replacePostFixUnaryExpressions(eo);
		};
		eContainers.forEach(_function_2);
	}

	/**
	 * Replaces each top-level postfix action of a reaction effect in place, keeping every other
	 * action and the list order; any other container is ignored.
	 */
	public void replacePostFixUnaryExpressions(final EObject eo) {
		if ((eo instanceof ReactionEffect)) {
			EList<Expression> _actions = ((ReactionEffect) eo).getActions();
			final UnaryOperator<Expression> _function = (Expression it) -> {
				Expression _switchResult = null;
				boolean _matched = false;
				if (it instanceof PostFixUnaryExpression) {
					_matched = true;
					_switchResult = this.replacePostFixUnaryExpression(((PostFixUnaryExpression) it));
				}
				if (!_matched) {
					_switchResult = it;
				}
				return _switchResult;
			};
			// replaceAll writes each result back into the same list slot, so the assignment takes
			// the postfix expression's position.
			_actions.replaceAll(_function);
		}
	}

	/**
	 * Builds a new assignment for one postfix expression without changing the original. The
	 * operand is copied twice, once as assignment target and once as left operand, because a model
	 * object can be contained in only one place.
	 */
	public AssignmentExpression replacePostFixUnaryExpression(final PostFixUnaryExpression expression) {
		AssignmentExpression _createAssignmentExpression = PostFixModification._expressionsFactory
				.createAssignmentExpression();
		final Procedure1<AssignmentExpression> _function = (AssignmentExpression it) -> {
			it.setOperator(AssignmentOperator.ASSIGN);
			NumericalAddSubtractExpression _createNumericalAddSubtractExpression = PostFixModification._expressionsFactory
					.createNumericalAddSubtractExpression();
			final Procedure1<NumericalAddSubtractExpression> _function_1 = (NumericalAddSubtractExpression it_1) -> {
				Expression _operand = expression.getOperand();
				it_1.setLeftOperand(EcoreUtil.<Expression> copy(_operand));
				PrimitiveValueExpression _createPrimitiveValueExpression = PostFixModification._expressionsFactory
						.createPrimitiveValueExpression();
				final Procedure1<PrimitiveValueExpression> _function_2 = (PrimitiveValueExpression it_2) -> {
					IntLiteral _createIntLiteral = PostFixModification._expressionsFactory.createIntLiteral();
					final Procedure1<IntLiteral> _function_3 = (IntLiteral it_3) -> {
						it_3.setValue(1L);
					};
					// operator_doubleArrow applies the block to the new object and returns that
					// object; each node here is built the same way.
					IntLiteral _doubleArrow = ObjectExtensions.<IntLiteral> operator_doubleArrow(_createIntLiteral,
							_function_3);
					it_2.setValue(_doubleArrow);
				};
				PrimitiveValueExpression _doubleArrow = ObjectExtensions.<PrimitiveValueExpression> operator_doubleArrow(
						_createPrimitiveValueExpression, _function_2);
				it_1.setRightOperand(_doubleArrow);
				// INCREMENT maps to PLUS and DECREMENT to MINUS; a null or any other operator
				// leaves the additive operator null.
				AdditiveOperator _switchResult = null;
				PostFixOperator _operator = expression.getOperator();
				if (_operator != null) {
					switch (_operator) {
					case INCREMENT:
						_switchResult = AdditiveOperator.PLUS;
						break;
					case DECREMENT:
						_switchResult = AdditiveOperator.MINUS;
						break;
					default:
						break;
					}
				}
				it_1.setOperator(_switchResult);
			};
			NumericalAddSubtractExpression _doubleArrow = ObjectExtensions.<NumericalAddSubtractExpression> operator_doubleArrow(
					_createNumericalAddSubtractExpression, _function_1);
			it.setExpression(_doubleArrow);
			Expression _operand = expression.getOperand();
			it.setVarRef(EcoreUtil.<Expression> copy(_operand));
		};
		return ObjectExtensions
				.<AssignmentExpression> operator_doubleArrow(_createAssignmentExpression, _function);
	}
}

/*
 * Finds the execution slot an expression refers to. It first tries the fully qualified name of the
 * referenced element. If that fails, it falls back to the expression's source text. For that text,
 * "Math.floor" calls get a computed variable, and other text is looked up as written and then with
 * underscores replaced by dots. If no slot is found, it throws IllegalStateException.
 */
package com.syvilia.sct.domain.scxml.simulation;

import com.google.inject.Inject;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.interpreter.IExpressionInterpreter;
import com.syvilia.base.expressions.interpreter.context.IExecutionSlotResolver;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.impl.ExecutionVariableImpl;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class SCXMLExecutionSlotResolver implements IExecutionSlotResolver {

	@Inject
	@Extension
	private IQualifiedNameProvider nameProvider;
	@Inject
	@Extension
	private IExpressionInterpreter interpreter;

	@Override
	public Optional<ExecutionSlot> resolve(final ExecutionContext context,
			final Expression expression) {
		Optional<ExecutionSlot> _xblockexpression = null;
		{
			Optional<ExecutionSlot> result = null;
			// An IllegalArgumentException from an unsupported expression type is swallowed so that
			// the text fallback runs; any other throwable is rethrown.
			try {
				String _resolve = this.resolve(expression);
				boolean _tripleNotEquals = (_resolve != null);
				if (_tripleNotEquals) {
					final ExecutionSlot slot = context.getSlot(_resolve);
					boolean _tripleNotEquals_1 = (slot != null);
					if (_tripleNotEquals_1) {
						return Optional.<ExecutionSlot> of(slot);
					}
				}
			} catch (final Throwable _t) {
				if (_t instanceof IllegalArgumentException) {
				} else {
					throw Exceptions.sneakyThrow(_t);
				}
			}
			final ICompositeNode node = NodeModelUtils.getNode(expression);
			String _xifexpression = null;
			// Without a node model the name is resolved again, and this call is outside the try.
			// An unsupported expression type then throws IllegalArgumentException to the caller.
			if (node != null) {
				String _trim = node.getText().trim();
				_xifexpression = _trim;
			} else {
				String _resolve_2 = this.resolve(expression);
				_xifexpression = _resolve_2;
			}
			final String text = _xifexpression;
			// This is a substring test, so any expression whose text contains "Math.floor" is
			// handled by mathFloor.
			boolean _contains = text.contains("Math.floor");
			if (_contains) {
				return Optional.<ExecutionSlot> of(this.mathFloor(expression, context));
			}
			ExecutionSlot slot_1 = context.getSlot(text);
			if ((slot_1 == null)) {
				// Every underscore is replaced, so "a_b_c" is looked up as "a.b.c".
				slot_1 = context.getSlot(text.replaceAll("_", "."));
			}
			if ((slot_1 == null)) {
				throw new IllegalStateException(
						(("No slot found for \'" + text) + "\'"));
			}
			result = Optional.<ExecutionSlot> of(slot_1);
			_xblockexpression = result;
		}
		return _xblockexpression;
	}

	/**
	 * Evaluates the first argument once, right away, and casts it to Double; a value of another
	 * type throws ClassCastException. The returned variable is not added to the context, and each
	 * read returns the floor of that stored number. For example, 2.7 reads as 2.0.
	 */
	public ExecutionVariableImpl mathFloor(final Expression expression,
			final ExecutionContext context) {
		final Object evaluate = this.interpreter.evaluate(((Argument) IterableExtensions
				.head(((ArgumentExpression) expression).getArguments())).getValue(), context);
		final Double result = (Double) evaluate;
		return new ExecutionVariableImpl() {
			@Override
			public Object getValue() {
				return Math.floor(result);
			}
		};
	}

	/**
	 * A reference or a feature call resolves to the name of the element it points to.
	 */
	protected String _resolve(final ElementReferenceExpression elementRef) {
		return this.resolve(elementRef.getReference());
	}

	protected String _resolve(final FeatureCall featureCall) {
		return this.resolve(featureCall.getFeature());
	}

	protected String _resolve(final NamedElement namedElement) {
		return this.nameProvider.getFullyQualifiedName(namedElement).toString();
	}

	/**
	 * Any type not handled here throws IllegalArgumentException, which the context-based resolve
	 * catches before it falls back to the source text.
	 */
	@XbaseGenerated
	public String resolve(final EObject featureCall) {
		if (featureCall instanceof ElementReferenceExpression) {
			return _resolve((ElementReferenceExpression) featureCall);
		} else if (featureCall instanceof FeatureCall) {
			return _resolve((FeatureCall) featureCall);
		} else if (featureCall instanceof NamedElement) {
			return _resolve((NamedElement) featureCall);
		} else {
			throw new IllegalArgumentException(
					"Unhandled parameter types: "
							+ Arrays.<Object> asList(featureCall).toString());
		}
	}
}

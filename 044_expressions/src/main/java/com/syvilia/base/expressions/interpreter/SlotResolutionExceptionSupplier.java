package com.syvilia.base.expressions.interpreter;

import java.util.function.Supplier;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

import com.syvilia.base.base.NamedElement;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.expressions.util.ExpressionExtensions;

/**
 * The error for an expression that names no execution slot, for
 * <code>resolver.resolve(context, expression).orElseThrow(SlotResolutionExceptionSupplier.forContext(expression))</code>.
 */
public class SlotResolutionExceptionSupplier implements Supplier<InterpreterException> {

	private final EObject expression;

	protected SlotResolutionExceptionSupplier(EObject expression) {
		this.expression = expression;
	}

	public static SlotResolutionExceptionSupplier forContext(EObject expression) {
		return new SlotResolutionExceptionSupplier(expression);
	}

	@Override
	public InterpreterException get() {
		// Runs only when the Optional is empty, so the text is looked up just for the error.
		return new InterpreterException("Could not resolve the execution slot of '" + text() + "'.");
	}

	/**
	 * The expression's text, or else the name of what it refers to.
	 */
	protected String text() {
		// Only parsed expressions carry a node model; for a model built in code the node is null,
		// so the name of the referenced element is used instead.
		ICompositeNode node = NodeModelUtils.getNode(expression);
		if (node != null) {
			return NodeModelUtils.getTokenText(node);
		}
		EObject target = new ExpressionExtensions().featureOrReference(expression);
		if (target instanceof NamedElement) {
			return ((NamedElement) target).getName();
		}
		// Last resort: the expression's own string form.
		return String.valueOf(expression);
	}
}

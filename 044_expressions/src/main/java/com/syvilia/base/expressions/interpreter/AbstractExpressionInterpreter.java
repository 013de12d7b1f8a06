package com.syvilia.base.expressions.interpreter;

import java.util.Map;

import com.google.inject.Inject;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * The base of expression interpreters: the context of the evaluation, the operators and the
 * conversion of values to types. A subclass executes the expressions.
 */
public abstract class AbstractExpressionInterpreter implements IExpressionInterpreter {

	/**
	 * The operator that a compound assignment applies, by the name of its assignment operator: e.g.
	 * "addAssign" (+=) applies "+".
	 */
	public static final Map<String, String> assignFunctionMap = Map.of(
			"multAssign", "*",
			"divAssign", "/",
			"modAssign", "%",
			"addAssign", "+",
			"subAssign", "-",
			"leftShiftAssign", "<<",
			"rightShiftAssign", ">>",
			"andAssign", "&",
			"xorAssign", "^",
			"orAssign", "|");

	@Inject
	protected ITypeSystem ts;

	@Inject
	protected SRuntimeFunction _sRuntimeFunction;

	/**
	 * The context of the evaluation under way.
	 */
	protected ExecutionContext context;

	@Override
	public Object evaluate(Expression expression, ExecutionContext context) {
		// Saves the outer context, so a nested call of evaluate on this interpreter gives the
		// outer evaluation its own context back when it returns or throws.
		ExecutionContext outer = this.context;
		this.context = context;
		try {
			return execute(expression);
		} finally {
			this.context = outer;
		}
	}

	/**
	 * The value of the expression in {@link #context}.
	 */
	public abstract Object execute(Expression expression);

	/**
	 * The value converted to the type, e.g. an integer to a real.
	 */
	public Object cast(Object value, Type type) {
		// The conversion is delegated, so assignments, casts and event values all convert the same
		// way.
		return _sRuntimeFunction.cast(value, type);
	}
}

package com.syvilia.sct.domain.java.ui.simulation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.eclipse.xtext.util.ReflectionUtil;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.interpreter.SlotResolutionExceptionSupplier;
import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.expressions.interpreter.context.IExecutionSlotResolver;
import com.syvilia.base.types.Operation;
import com.syvilia.sct.domain.java.resource.JavaResource;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.sruntime.ExecutionSlot;

/**
 * Calls the public instance methods of Java objects: the object is the value of the slot that the
 * call's owner resolves to (e.g. a variable of a Java type). The slot takes the object again after the
 * call, so that its fields are read anew.
 */
public class InstanceOperationExecutor extends AbstractJavaExecutor {

	@Inject
	protected IExecutionSlotResolver resolver;

	@Override
	public boolean canExecute(ArgumentExpression expression, ExecutionContext context) {
		Operation operation = getOperation(expression);
		// Only non-static operations of types in a Java resource, called on an owner, are taken
		// here.
		return expression instanceof FeatureCall && !operation.isStatic() && operation.eResource() instanceof JavaResource;
	}

	@Override
	public Object execute(ArgumentExpression expression, ExecutionContext context) {
		return execute(expression, context, null);
	}

	@Override
	public Object execute(ArgumentExpression expression, ExecutionContext context, List<Object> argValues) {
		FeatureCall call = (FeatureCall) expression;
		// The owner must resolve to a slot, or the supplier's exception is thrown.
		ExecutionSlot slot = resolver.resolve(context, call.getOwner()).orElseThrow(SlotResolutionExceptionSupplier.forContext(call.getOwner()));
		Object target = slot.getValue();
		Operation operation = getOperation(expression);
		// This check comes before the arguments are evaluated, so a null object fails without
		// evaluating them.
		if (target == null) {
			throw new InterpreterException("Cannot call '" + operation.getName() + "' on '" + slot.getFqName() + "': it is null.");
		}
		Object[] arguments = provideArguments(argValues, expression.getArguments(), context, operation);
		try {
			// The first match in getMethods() order wins. That order is unspecified, so overloads
			// that take the same arguments may be chosen either way.
			Object result = findMethod(target.getClass(), operation.getName(), arguments).invoke(target, arguments);
			// The object is set again even though it is the same one, so readers of the slot see
			// its changed fields. This is not reached if the call throws.
			slot.setValue(target);
			return result;
		} catch (InvocationTargetException e) {
			// The method's own exception is unwrapped and becomes the cause.
			throw new InterpreterException("'" + operation.getName() + "' failed: " + e.getCause(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new InterpreterException(e.getMessage(), e);
		}
	}

	/**
	 * The public method of the name whose parameters take the arguments.
	 */
	protected Method findMethod(Class<?> clazz, String name, Object[] arguments) throws NoSuchMethodException {
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(name) && accepts(method.getParameterTypes(), arguments)) {
				return method;
			}
		}
		throw new NoSuchMethodException("Could not find public method '" + name + "' in class '" + clazz.getSimpleName()
				+ "' for arguments " + Arrays.toString(arguments));
	}

	protected boolean accepts(Class<?>[] types, Object[] arguments) {
		if (types.length != arguments.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any parameter. Primitive parameters are compared by their boxed
			// class, so a Long argument does not fit an int parameter unless it is converted
			// first.
			if (arguments[i] != null && !ReflectionUtil.getObjectType(types[i]).isInstance(arguments[i])) {
				return false;
			}
		}
		return true;
	}
}

package com.syvilia.sct.domain.java.ui.simulation;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.util.ReflectionUtil;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.interpreter.IExpressionInterpreter;
import com.syvilia.base.expressions.interpreter.IOperationExecutor;
import com.syvilia.base.expressions.util.ExpressionExtensions;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Type;
import com.syvilia.sct.domain.common.FileLocationAdapter;
import com.syvilia.sct.domain.java.resource.ClassLoaderProvider;
import com.syvilia.sct.domain.java.resource.JavaResource;
import com.syvilia.sct.domain.java.typesystem.JavaTypeSystem;
import com.syvilia.sct.model.sruntime.ExecutionContext;

/**
 * Base of the executors that call Java: the operation that a call names and what it is called on,
 * the class of a Java type (loaded by the class loader of its project) and the arguments as the Java
 * values that the operation's parameters take.
 */
public abstract class AbstractJavaExecutor implements IOperationExecutor {

	/**
	 * The boxed classes of the Java domain's primitive types: the simulation holds integers as Long and
	 * reals as Double.
	 */
	protected static final Map<String, Class<?>> PRIMITIVES = Map.of(JavaTypeSystem.BYTE, Byte.class,
			JavaTypeSystem.SHORT, Short.class, JavaTypeSystem.INT, Integer.class, JavaTypeSystem.LONG, Long.class,
			JavaTypeSystem.FLOAT, Float.class, JavaTypeSystem.DOUBLE, Double.class);

	@Inject
	protected ClassLoaderProvider classLoaderProvider;

	@Inject
	protected IExpressionInterpreter interpreter;

	@Inject
	protected ExpressionExtensions utils;

	protected Operation getOperation(ArgumentExpression expression) {
		// This cast fails if the call names anything but an operation.
		return (Operation) utils.featureOrReference(expression);
	}

	/**
	 * What the operation is called on: the element that the call's owner refers to (a type, a
	 * variable); null for a call without owner.
	 */
	protected EObject getOwner(ArgumentExpression expression) {
		return expression instanceof FeatureCall ? utils.featureOrReference(((FeatureCall) expression).getOwner()) : null;
	}

	/**
	 * The class of a Java type, by the name its resource recorded (nested classes with '$').
	 */
	protected Class<?> loadClass(EObject type) throws ClassNotFoundException {
		FileLocationAdapter<?> location = (FileLocationAdapter<?>) EcoreUtil.getExistingAdapter(type, FileLocationAdapter.class);
		// A type outside a Java resource, or without a recorded location, has no class to load.
		if (location == null || !(type.eResource() instanceof JavaResource)) {
			throw new ClassNotFoundException("No Java class for " + type);
		}
		// The class is initialized on load, so its static initializers have run before it is used.
		// It is loaded by its project's class loader.
		return Class.forName(location.getName(), true, classLoaderProvider.get((JavaResource) type.eResource()));
	}

	/**
	 * The values of the arguments (evaluated here if none are given), each as the Java value of its
	 * parameter's type.
	 */
	protected Object[] provideArguments(List<Object> argValues, List<Argument> arguments, ExecutionContext context,
			Operation operation) {
		Object[] result = new Object[arguments.size()];
		for (int i = 0; i < result.length; i++) {
			// Given values must have an entry for every argument index. Otherwise each argument is
			// evaluated in order.
			Object value = argValues != null ? argValues.get(i) : interpreter.evaluate(arguments.get(i).getValue(), context);
			Type type = i < operation.getParameters().size() ? operation.getParameters().get(i).getType() : null;
			// A parameter type other than the six number types maps to Object, so the value is
			// passed unconverted.
			result[i] = castIfNecessary(value, PRIMITIVES.getOrDefault(type == null ? null : type.getName(), Object.class));
		}
		return result;
	}

	protected Object[] castIfNecessary(Object[] arguments, Class<?>[] types) {
		// This copies the array, so the caller's array keeps its values. Arguments beyond the
		// types are left unconverted.
		Object[] result = arguments.clone();
		for (int i = 0; i < result.length && i < types.length; i++) {
			// Primitive classes become their boxes, e.g. int.class to Integer.class, because the
			// conversion below compares against boxed classes only.
			result[i] = castIfNecessary(result[i], ReflectionUtil.getObjectType(types[i]));
		}
		return result;
	}

	/**
	 * A number as a value of the (boxed) number class; any other value as it is.
	 */
	protected Object castIfNecessary(Object value, Class<?> type) {
		// Non-numbers, null included, and numbers already of the class pass through.
		if (!(value instanceof Number) || type.isInstance(value)) {
			return value;
		}
		Number number = (Number) value;
		// Narrowing keeps the low bits and truncates fractions: 300L as a Byte is 44, and 2.9 as
		// an Integer is 2.
		if (type == Byte.class) {
			return number.byteValue();
		} else if (type == Short.class) {
			return number.shortValue();
		} else if (type == Integer.class) {
			return number.intValue();
		} else if (type == Long.class) {
			return number.longValue();
		} else if (type == Float.class) {
			return number.floatValue();
		} else if (type == Double.class) {
			return number.doubleValue();
		}
		// Any other class, e.g. Object or a non-number class, leaves the number as it is.
		return value;
	}
}

/*
 * Runs operations declared static on a Java class type by reflection. canExecute accepts a static
 * operation whose owner is a ComplexType, and rejects variable definitions nested in a statechart
 * or execution flow. execute loads the owner's class, computes the argument values, and takes
 * their runtime classes. An operation named "new" then goes to the first compatible public
 * constructor; any other name goes to a single compatible public static method. No match or
 * several matches raise IllegalStateException, which execute catches, prints, and turns into a
 * null result.
 */
package com.syvilia.sct.domain.java.ui.simulation;

import com.google.common.collect.Lists;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Operation;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sruntime.ExecutionContext;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.util.ReflectionUtil;

public class StaticOperationExecutor extends AbstractJavaExecutor {

	@Override
	public boolean canExecute(ArgumentExpression expression, ExecutionContext context) {
		EObject owner = getOwner(expression);
		// A variable definition contained in a statechart or execution flow is refused here before
		// the operation is even looked up.
		if (owner instanceof VariableDefinition) {
			if (EcoreUtil2.getContainerOfType(owner, Statechart.class) != null
					|| EcoreUtil2.getContainerOfType(owner, ExecutionFlow.class) != null) {
				return false;
			}
		}

		Operation operation = getOperation(expression);
		// Both conditions are required; a static operation on any other kind of owner is refused.
		if (operation.isStatic() && owner instanceof ComplexType) {
			return true;
		}
		return false;
	}

	@Override
	public Object execute(ArgumentExpression expression, ExecutionContext context) {
		// Passes null for argValues, so the argument values come from what provideArguments does
		// with the expression's own arguments.
		return this.execute(expression, context, null);
	}

	@Override
	public Object execute(ArgumentExpression expression, ExecutionContext context, List<Object> argValues) {
		Operation operation = getOperation(expression);
		EObject owner = getOwner(expression);
		try {
			Class<?> clazz = loadClass(owner);
			Object[] arguments = provideArguments(argValues, expression.getArguments(), context, operation);
			// find the correct method
			List<Class<?>> argumentTypes = Arrays.stream(arguments).map(p -> p.getClass()).collect(Collectors.toList());
			// The exact name "new" selects constructor invocation instead of a method call.
			if (operation.getName().equals("new")) {
				return createNewInstance(clazz, arguments, argumentTypes);
			} else {
				return callMethod(operation, clazz, arguments, argumentTypes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected Object callMethod(Operation operation, Class<?> clazz, Object[] arguments, List<Class<?>> argumentTypes)
			throws IllegalAccessException, InvocationTargetException {
		java.util.List<Method> result = Lists.newArrayList();
		// Only methods declared in clazz itself are searched; inherited static methods are not
		// considered.
		Arrays.stream(clazz.getDeclaredMethods()).forEach(method -> {
			if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
				if (method.getName().equals(operation.getName()) && isInvokeable(method, argumentTypes)) {
					result.add(method);
				}
			}
		});
		// Ambiguity is possible because Long and Integer are interchangeable: with foo(Integer)
		// and foo(Long) declared, an Integer argument matches both and raises an exception.
		if (result.size() > 1) {
			return handleAmbigousMethods(clazz, operation.getName(), argumentTypes);
		} else if (result.isEmpty()) {
			return handleNoSuchMethod(clazz, operation.getName(), argumentTypes);
		} else {
			Method methodToInvoke = result.get(0);
			// The target is null because the method is static. The arguments are adapted to the
			// chosen parameter types before the call.
			return methodToInvoke.invoke(null, super.castIfNecessary(arguments, methodToInvoke.getParameterTypes()));
		}
	}

	protected Object createNewInstance(Class<?> clazz, Object[] arguments, List<Class<?>> argumentTypes)
			throws InstantiationException, IllegalAccessException, InvocationTargetException {
		// The first compatible public constructor wins, with no ambiguity check; if none fits, the
		// result is null.
		for (Constructor<?> constructor : clazz.getConstructors()) {
			if (Modifier.isPublic(constructor.getModifiers()) && isInvokeable(constructor, argumentTypes)) {
				return constructor.newInstance(super.castIfNecessary(arguments, constructor.getParameterTypes()));
			}
		}

		return null;
	}

	protected Object handleNoSuchMethod(Class<?> ownerClazz, String name, List<Class<?>> argumentTypes) {
		throw new IllegalStateException("Could not find public static method '" + name + "' in class '"
				+ ownerClazz.getSimpleName() + "' for arguments " + argumentTypes);
	}

	protected Object handleAmbigousMethods(Class<?> ownerClazz, String name, List<Class<?>> argumentTypes) {
		throw new IllegalStateException("Found multiple public static methods '" + name + "' in class '"
				+ ownerClazz.getSimpleName() + "' for arguments " + argumentTypes);
	}

	protected boolean isInvokeable(Executable method, List<Class<?>> argumentTypes) {
		Class<?>[] parameterTypes = method.getParameterTypes();
		// The parameter count must equal the argument count exactly; varargs get no special
		// handling.
		if (parameterTypes.length != argumentTypes.size()) {
			return false;
		}

		for (int i = 0; i < argumentTypes.size(); i++) {
			Class<?> argTypeClass = argumentTypes.get(i);
			// Primitive parameter types are boxed, for example int to Integer, so they can be
			// compared with runtime argument classes.
			Class<?> paramType = ReflectionUtil.getObjectType(parameterTypes[i]);
			Class<?> argType = ReflectionUtil.getObjectType(argTypeClass);
			// An argument whose class is null or Void matches any parameter type.
			if(argTypeClass != null && !Void.class.equals(argTypeClass) && !paramAndArgTypeCompatible(paramType, argType)) {
				return false;
			}
		}

		return true;
	}
	
	protected boolean paramAndArgTypeCompatible(Class<?> paramType, Class<?> argType) {
		// Integer and Long accept each other in either direction, so 3L fits an int parameter. A
		// Short argument for an int parameter is rejected.
		if(paramType == Long.class || paramType == Integer.class) {
			if(argType == Long.class || argType == Integer.class) {
				return true;
			}
			return false;
		}
		else if (!ReflectionUtil.getObjectType(paramType).isAssignableFrom(argType)) {
			return false;
		}
		return true;
	}

}

package com.syvilia.base.expressions.interpreter.context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.syvilia.base.expressions.interpreter.base.InterpreterException;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypedElement;
import com.syvilia.sct.model.sruntime.ExecutionSlot;

/**
 * Makes the slots for elements of built-in types that need a slot of their own kind, e.g. a
 * reference slot for a pointer. A domain adds a method
 * <code>createSlotFor&lt;TypeName&gt;(TypedElement, IExecutionContextInitializer)</code> for such a
 * type (the type's name with its first letter in upper case: createSlotForPointer for "pointer").
 */
public class BuiltInTypeContextInitializer {

	/**
	 * The slot that the method for the type makes, null if there is no method for the type.
	 */
	public ExecutionSlot createSlot(TypedElement element, Type type, IExecutionContextInitializer initializer) {
		// An empty name is checked here because charAt(0) below would throw on it.
		if (type == null || type.getName() == null || type.getName().isEmpty()) {
			return null;
		}
		String name = "createSlotFor" + Character.toUpperCase(type.getName().charAt(0)) + type.getName().substring(1);
		// getMethods lists only public methods, inherited ones included, so a domain's
		// createSlotFor method must be public. With several matches, the first in getMethods'
		// order is invoked, and Java does not specify that order.
		for (Method method : getClass().getMethods()) {
			// A null element matches no method, since isInstance is false for null. The second
			// parameter may be IExecutionContextInitializer or any supertype of it.
			if (method.getName().equals(name) && method.getParameterCount() == 2
					&& method.getParameterTypes()[0].isInstance(element)
					&& method.getParameterTypes()[1].isAssignableFrom(IExecutionContextInitializer.class)
					&& ExecutionSlot.class.isAssignableFrom(method.getReturnType())) {
				try {
					return (ExecutionSlot) method.invoke(this, element, initializer);
				} catch (InvocationTargetException e) {
					// A runtime exception from the method passes through unchanged; any other
					// cause is wrapped in an InterpreterException.
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
							: new InterpreterException("Could not create the slot for " + type.getName() + ".", e.getCause());
				} catch (IllegalAccessException e) {
					throw new InterpreterException("Could not create the slot for " + type.getName() + ".", e);
				}
			}
		}
		return null;
	}
}

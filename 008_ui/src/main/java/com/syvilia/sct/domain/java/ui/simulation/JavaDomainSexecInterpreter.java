/*
 * Writes a simulated slot's new value into the live Java object that owns it, then records it
 * through the inherited doSet. The owner is the nearest JavaObjectSlot above the slot. The
 * property is written through a public setter named after the slot, or directly into the declared
 * field when no such setter exists. Any failure is rethrown unchecked.
 */
package com.syvilia.sct.domain.java.ui.simulation;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.simulation.core.sexec.interpreter.SexecExecution;
import com.syvilia.sct.simulation.core.sexec.interpreter.SexecInterpreter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.xbase.lib.Exceptions;

@Singleton
public class JavaDomainSexecInterpreter extends SexecInterpreter {

	@Inject
	public JavaDomainSexecInterpreter(SexecExecution exec) {
		super(exec);
	}

	public void setValue(Object slot, Object value) {
		// The Java object is updated first, so if reflection throws, doSet is never reached and
		// the model slot keeps its old value.
		setJavaInstance(slot, value);
		super.doSet(slot, value);
	}

	protected Object setJavaInstance(Object slot, Object value) {
		try {
			String propName = ((ExecutionSlot) slot).getName();
			// The search starts at the slot's container, so a JavaObjectSlot is never treated as
			// its own owner.
			JavaObjectSlot ownerSlot = EcoreUtil2.getContainerOfType(((EObject) slot).eContainer(), JavaObjectSlot.class);
			Object valueToReturn = null;

			if (ownerSlot != null) {
				try {
					Method setter = null;
					// A slot named "speed" gives "setSpeed".
					String setterName = "set" + Character.toUpperCase(propName.charAt(0)) + propName.substring(1);
					// The lookup uses the exact runtime class of the value, so an Integer value
					// finds setX(Integer) but not setX(int).
					setter = ownerSlot.getValue().getClass().getMethod(setterName, new Class<?>[] { value.getClass() });

					valueToReturn = setter.invoke(ownerSlot.getValue(), value);
				} catch (NoSuchMethodException e) {
					// no matching setter, write the field directly
					Field field = ownerSlot.getValue().getClass().getDeclaredField(propName);
					field.setAccessible(true);
					// Long values are narrowed with intValue, which keeps only the low 32 bits, so
					// 5L is written as 5.
					field.set(ownerSlot.getValue(), value instanceof Long ? ((Long) value).intValue() : value);
				}
			}

			// This is the setter's return value, or null when the field was written directly or no
			// owner was found.
			return valueToReturn;
		} catch (Throwable e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

}

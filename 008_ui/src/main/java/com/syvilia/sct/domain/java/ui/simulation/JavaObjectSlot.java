/*
 * Runtime slot that wraps a Java object and lazily exposes its members as child slots built by
 * reflection. Public instance methods become read-only child slots with no value and no type.
 * Declared fields become plain variables when their type maps to a primitive type, and nested
 * JavaObjectSlots otherwise. The type system must be set before the children are first resolved,
 * and assigning a new value clears resolution so the children are rebuilt.
 */
package com.syvilia.sct.domain.java.ui.simulation;

import com.syvilia.base.types.PrimitiveType;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.model.sruntime.impl.CompositeSlotImpl;
import com.syvilia.sct.model.sruntime.impl.ExecutionVariableImpl;

import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import org.eclipse.emf.ecore.util.EObjectContainmentEList;

public class JavaObjectSlot extends CompositeSlotImpl implements ExecutionVariable {

	/**
	 * This is true only after the children were built from a non-null value; setValue resets it.
	 */
	private boolean resolved = false;

	private ITypeSystem typeSystem;

	public List<ExecutionSlot> getSlots() {
		return getSlots(true);
	}

	public List<ExecutionSlot> getSlots(boolean doResolve) {
		if (!resolved) {
			// The child list is recreated on every unresolved call, which discards any children
			// built earlier.
			this.slots = new EObjectContainmentEList<ExecutionSlot>(ExecutionSlot.class, this, 7);

			// When doResolve is false, the list stays empty and resolved stays false, so a later
			// getSlots() still reflects over the value.
			if (!doResolve) {
				return this.slots;
			}
			Object myValue = getValue();
			// A null value leaves the slot unresolved, so a value assigned later is picked up on
			// the next call.
			if (myValue == null) {
				return this.slots;
			}
			// Method slots are added before field slots, so they come first in the list.
			addMethodSlots(myValue);
			addFieldSlots(myValue);
			resolved = true;
		}
		return slots;
	}

	protected void addMethodSlots(Object myValue) {
		// getDeclaredMethods covers only the value's own class; inherited methods get no slot.
		for (Method method : myValue.getClass().getDeclaredMethods()) {
			if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())) {
				continue;
			}

			JavaObjectSlot newSlot = new JavaObjectSlot();
			newSlot.setValue(null);
			newSlot.setName(method.getName());
			newSlot.setFqName(method.getName());
			newSlot.setType(null);
			newSlot.setWritable(false);
			newSlot.setTypeSystem(typeSystem);
			slots.add(newSlot);
		}
	}

	protected void addFieldSlots(Object myValue) {
		for (Field field : myValue.getClass().getDeclaredFields()) {
			ExecutionVariable o;
			// A field whose class name maps to a PrimitiveType in the type system becomes a leaf
			// variable; any other field gets a nested, expandable slot.
			if (isSimpleType(getJavaType(field))) {
				o = new ExecutionVariableImpl();
			} else {
				o = new JavaObjectSlot();
				((JavaObjectSlot) o).setTypeSystem(typeSystem);
			}
			o.setName(field.getName());
			o.setFqName(field.getName());
			o.setType(getJavaType(field));
			// Only public fields are marked writable.
			o.setWritable(Modifier.isPublic(field.getModifiers()));
			// The field value is read once, during resolution, and is not refreshed until this
			// slot's value changes.
			o.setValue(getJavaValue(field));
			slots.add(o);
		}
	}

	private Type getJavaType(Field field) {
		return typeSystem.getType(field.getType().getName());
	}

	protected Object getJavaValue(Field field) {
		try {
			// setAccessible or get can fail, for example across module boundaries; the catch below
			// handles that.
			field.setAccessible(true);
			return field.get(getValue());
		} catch (IllegalArgumentException | IllegalAccessException | InaccessibleObjectException e) {
			// fall back to this slot's own value if it is a boxed primitive or a string
			if(getValue() instanceof Integer)
				return ((Integer)getValue()).intValue();
			if(getValue() instanceof Long)
				return ((Long)getValue()).longValue();
			if(getValue() instanceof Double)
				return ((Double)getValue()).doubleValue();
			if(getValue() instanceof Float)
				return ((Float)getValue()).floatValue();
			if(getValue() instanceof Short)
				return ((Short)getValue()).shortValue();
			if(getValue() instanceof Byte)
				return ((Byte)getValue()).byteValue();
			if(getValue() instanceof Boolean)
				return ((Boolean)getValue()).booleanValue();
			if(getValue() instanceof Character)
				return ((Character)getValue()).charValue();
			if(getValue() instanceof String)
				return getValue();
			
			return null;
		}
	}

	protected boolean isSimpleType(Type type) {
		if (type instanceof PrimitiveType) {
			return true;
		}
		return false;
	}

	@Override
	public void setValue(Object newValue) {
		super.setValue(newValue);
		// Resolution is cleared after storing the value, so the next getSlots call rebuilds the
		// children from the new object.
		resolved = false;
	}

	public ITypeSystem getTypeSystem() {
		return typeSystem;
	}

	public void setTypeSystem(ITypeSystem typeSystem) {
		this.typeSystem = typeSystem;
	}

}

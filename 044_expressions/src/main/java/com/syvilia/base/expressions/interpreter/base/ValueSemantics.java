package com.syvilia.base.expressions.interpreter.base;

import java.util.Arrays;

import com.syvilia.base.types.Enumerator;
import com.syvilia.sct.model.sruntime.CompositeExecutionEvent;
import com.syvilia.sct.model.sruntime.CompositeSlot;
import com.syvilia.sct.model.sruntime.ExecutionArgument;
import com.syvilia.sct.model.sruntime.ExecutionEvent;
import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.model.sruntime.ExecutionVariable;
import com.syvilia.sct.model.sruntime.ReferenceExecutionEvent;
import com.syvilia.sct.model.sruntime.ReferenceSlot;

/**
 * How slots are read and written as values. A variable stands for its value and an event for
 * whether it is raised. Composite and reference slots stand for themselves: assigning a composite
 * copies its slots' values, assigning a reference makes the target refer to the same slot.
 * <p>
 * The dispatch methods {@link #asValue(Object)} and {@link #setValue(Object, Object)} try the cases
 * from the most specific types to the least; a domain that adds cases overrides them in the same
 * order.
 */
public class ValueSemantics {

	/**
	 * Any other entry, e.g. a Long, a Boolean or Null.NULL, is already a value.
	 */
	protected Object _asValue(Object value) {
		return value;
	}

	protected Object _asValue(Enumerator enumerator) {
		return enumerator;
	}

	/**
	 * An event reads as whether it is raised, not as its value; its value is read through an event
	 * value reference.
	 */
	protected Object _asValue(ReferenceExecutionEvent event) {
		return event.isRaised();
	}

	protected Object _asValue(CompositeExecutionEvent event) {
		return event.isRaised();
	}

	/**
	 * Composite and reference slots are left on the stack as themselves, so assignments see the
	 * slot, not a copy.
	 */
	protected Object _asValue(ReferenceSlot slot) {
		return slot;
	}

	protected Object _asValue(CompositeSlot slot) {
		return slot;
	}

	protected Object _asValue(ExecutionArgument slot) {
		return slot.getValue();
	}

	protected Object _asValue(ExecutionEvent event) {
		return event.isRaised();
	}

	protected Object _asValue(ExecutionVariable slot) {
		return slot.getValue();
	}

	protected void _setValue(ReferenceExecutionEvent it, ReferenceSlot value) {
		// Takes over the other reference's target, so both refer to the same slot instead of one
		// referring to the other.
		it.setReference(value.getReference());
	}

	protected void _setValue(ReferenceExecutionEvent it, CompositeSlot value) {
		// Assigning a composite makes the reference point at that composite.
		it.setReference(value);
	}

	protected void _setValue(ReferenceExecutionEvent it, IInterpreter.Null value) {
		// The null literal clears the reference.
		it.setReference(null);
	}

	protected void _setValue(ReferenceSlot it, ReferenceSlot value) {
		it.setReference(value.getReference());
	}

	protected void _setValue(CompositeExecutionEvent it, CompositeSlot value) {
		// A composite event takes over the values of its slots, like a composite slot; its raised
		// flag is left as it is.
		copySlots(it, value);
	}

	protected void _setValue(ReferenceSlot it, CompositeSlot value) {
		it.setReference(value);
	}

	protected void _setValue(ReferenceSlot it, IInterpreter.Null value) {
		it.setReference(null);
	}

	protected void _setValue(CompositeSlot it, CompositeSlot value) {
		copySlots(it, value);
	}

	/**
	 * An event takes over whether the other one is raised and its value.
	 */
	protected void _setValue(ExecutionEvent it, ExecutionEvent value) {
		it.setValue(value.getValue());
		it.setRaised(value.isRaised());
	}

	/**
	 * Another slot gives only its value; whether the event is raised stays unchanged.
	 */
	protected void _setValue(ExecutionEvent it, ExecutionSlot value) {
		it.setValue(value.getValue());
	}

	protected void _setValue(ExecutionVariable it, ExecutionSlot value) {
		it.setValue(value.getValue());
	}

	protected void _setValue(ExecutionEvent it, Void value) {
		// A Java null clears only the event's value. For a variable or an argument, a Java null
		// matches no case and ends in IllegalArgumentException.
		it.setValue(null);
	}

	protected void _setValue(ExecutionArgument it, Object value) {
		it.setValue(plain(value));
	}

	protected void _setValue(ExecutionEvent it, Object value) {
		it.setValue(plain(value));
	}

	protected void _setValue(ExecutionVariable it, Object value) {
		it.setValue(plain(value));
	}

	protected void _setValue(Object it, Object value) {
		throw new InterpreterException("Cannot assign " + value + " to " + it + ".");
	}

	/**
	 * Each slot of the target takes the value of the source's slot of the same name; slots that the
	 * source lacks keep theirs.
	 */
	protected void copySlots(CompositeSlot target, CompositeSlot source) {
		for (ExecutionSlot targetSlot : target.getSlots()) {
			for (ExecutionSlot sourceSlot : source.getSlots()) {
				// Target slots without a name are skipped. The first source slot with the same
				// name wins.
				if (targetSlot.getName() != null && targetSlot.getName().equals(sourceSlot.getName())) {
					// Goes through setValue, so nested composites are copied slot by slot and
					// references are repointed.
					setValue(targetSlot, sourceSlot);
					break;
				}
			}
		}
	}

	/**
	 * The value to store: null for the null literal.
	 */
	protected Object plain(Object value) {
		// Null.NULL is turned back into a Java null for storage.
		return value instanceof IInterpreter.Null ? null : value;
	}

	public Object asValue(Object slot) {
		// The first matching case wins. An object that matches several cases is read by the
		// earliest of them.
		if (slot instanceof Enumerator) {
			return _asValue((Enumerator) slot);
		} else if (slot instanceof ReferenceExecutionEvent) {
			return _asValue((ReferenceExecutionEvent) slot);
		} else if (slot instanceof CompositeExecutionEvent) {
			return _asValue((CompositeExecutionEvent) slot);
		} else if (slot instanceof ReferenceSlot) {
			return _asValue((ReferenceSlot) slot);
		} else if (slot instanceof CompositeSlot) {
			return _asValue((CompositeSlot) slot);
		} else if (slot instanceof ExecutionArgument) {
			return _asValue((ExecutionArgument) slot);
		} else if (slot instanceof ExecutionEvent) {
			return _asValue((ExecutionEvent) slot);
		} else if (slot instanceof ExecutionVariable) {
			return _asValue((ExecutionVariable) slot);
		} else if (slot != null) {
			return _asValue(slot);
		} else {
			// Only a null entry ends here.
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(slot).toString());
		}
	}

	public void setValue(Object it, Object value) {
		// Pairs are tried with the more specific value types before ExecutionSlot and Object for
		// the same target. Moving a general case up would take over the specific ones.
		if (it instanceof ReferenceExecutionEvent && value instanceof ReferenceSlot) {
			_setValue((ReferenceExecutionEvent) it, (ReferenceSlot) value);
		} else if (it instanceof ReferenceExecutionEvent && value instanceof CompositeSlot) {
			_setValue((ReferenceExecutionEvent) it, (CompositeSlot) value);
		} else if (it instanceof ReferenceExecutionEvent && value instanceof IInterpreter.Null) {
			_setValue((ReferenceExecutionEvent) it, (IInterpreter.Null) value);
		} else if (it instanceof ReferenceSlot && value instanceof ReferenceSlot) {
			_setValue((ReferenceSlot) it, (ReferenceSlot) value);
		} else if (it instanceof CompositeExecutionEvent && value instanceof CompositeSlot) {
			_setValue((CompositeExecutionEvent) it, (CompositeSlot) value);
		} else if (it instanceof ReferenceSlot && value instanceof CompositeSlot) {
			_setValue((ReferenceSlot) it, (CompositeSlot) value);
		} else if (it instanceof ReferenceSlot && value instanceof IInterpreter.Null) {
			_setValue((ReferenceSlot) it, (IInterpreter.Null) value);
		} else if (it instanceof CompositeSlot && value instanceof CompositeSlot) {
			_setValue((CompositeSlot) it, (CompositeSlot) value);
		} else if (it instanceof ExecutionEvent && value instanceof ExecutionEvent) {
			_setValue((ExecutionEvent) it, (ExecutionEvent) value);
		} else if (it instanceof ExecutionEvent && value instanceof ExecutionSlot) {
			_setValue((ExecutionEvent) it, (ExecutionSlot) value);
		} else if (it instanceof ExecutionVariable && value instanceof ExecutionSlot) {
			_setValue((ExecutionVariable) it, (ExecutionSlot) value);
		} else if (it instanceof ExecutionEvent && value == null) {
			_setValue((ExecutionEvent) it, (Void) null);
		} else if (it instanceof ExecutionArgument && value != null) {
			_setValue((ExecutionArgument) it, value);
		} else if (it instanceof ExecutionEvent && value != null) {
			_setValue((ExecutionEvent) it, value);
		} else if (it instanceof ExecutionVariable && value != null) {
			_setValue((ExecutionVariable) it, value);
		} else if (it != null && value != null) {
			// Ends in an InterpreterException naming both sides.
			_setValue(it, value);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " + Arrays.<Object>asList(it, value).toString());
		}
	}
}

package com.syvilia.sct.simulation.yet.launch.simulation.sruntime;

import com.syvilia.sct.simulation.yet.launch.simulation.YETSendHelper;

import com.syvilia.base.types.Direction;
import com.syvilia.sct.model.sruntime.ExecutionEvent;

/**
 * Event slot wrapper that reports raising an event through the sender before passing it on to the
 * delegate.
 */
public class ExecutionEventWrapper extends ExecutionSlotWrapper implements ExecutionEvent {

	protected ExecutionEvent delegateEvent;

	public ExecutionEventWrapper(ExecutionEvent delegate, YETSendHelper sender, WrapperFactory factory) {
		super(delegate, sender, factory);
		this.delegateEvent = delegate;
	}

	@Override
	public boolean isRaised() {
		return delegateEvent.isRaised();
	}

	@Override
	public void setRaised(boolean value) {
		if (value) {
			Object eventValue = getValue();
			// the event value can be null
			if (eventValue != null) {
				// A valued event sends its value; an event without a value sends a message with no
				// value for the same name.
				send(sender.getYETName(this), eventValue.toString());
			} else {
				send(sender.getYETName(this), null);
			}
		}
		// The delegate is updated after the messages are sent, and clearing (false) sends nothing.
		delegateEvent.setRaised(value);
	}

	@Override
	public void setValue(Object value) {
		// This goes straight to the delegate, bypassing any send that the base wrapper's setValue
		// might do.
		delegate.setValue(value);
	}

	@Override
	public Direction getDirection() {
		return delegateEvent.getDirection();
	}

	@Override
	public void setDirection(Direction value) {
		delegateEvent.setDirection(value);
	}

}

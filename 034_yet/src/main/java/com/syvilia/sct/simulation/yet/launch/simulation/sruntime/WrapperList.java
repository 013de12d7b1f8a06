package com.syvilia.sct.simulation.yet.launch.simulation.sruntime;

import java.util.AbstractList;
import java.util.List;

import com.syvilia.sct.model.sruntime.ExecutionSlot;
import com.syvilia.sct.simulation.yet.launch.simulation.YETSendHelper;

/**
 * A list of slots as wrappers (made by the factory when read); it cannot be changed through it.
 */
public class WrapperList<T> extends AbstractList<T> {

	protected final List<T> delegate;

	protected final YETSendHelper sender;

	protected final WrapperFactory factory;

	public WrapperList(List<T> delegate, YETSendHelper sender, WrapperFactory factory) {
		this.delegate = delegate;
		this.sender = sender;
		this.factory = factory;
	}

	/**
	 * Only get and size are given, so add, set and remove throw UnsupportedOperationException from
	 * AbstractList.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T get(int index) {
		// Each element is wrapped as it is read; the cast assumes every element is an
		// ExecutionSlot.
		return (T) factory.wrapSlot((ExecutionSlot) delegate.get(index), sender);
	}

	@Override
	public int size() {
		return delegate.size();
	}
}

/*
 * Abstract EMF adapter that attaches a location of type T to a model object, with subclasses
 * supplying the file name, offset and length.
 */
package com.syvilia.sct.domain.common;

import org.eclipse.emf.common.notify.impl.AdapterImpl;

public abstract class FileLocationAdapter<T> extends AdapterImpl {

	protected T location;

	public FileLocationAdapter(T location) {
		this.location = location;
	}

	public T getLocation() {
		return location;
	}

	@Override
	public boolean isAdapterForType(Object type) {
		// Matches the base class by identity only, so asking for a subclass type returns false.
		if(type == FileLocationAdapter.class)
			return true;
		return false;
	}

	public abstract String getName();
	
	public abstract int getOffset();

	public abstract int getLength();

}

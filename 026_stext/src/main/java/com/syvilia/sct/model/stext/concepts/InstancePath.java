package com.syvilia.sct.model.stext.concepts;

import java.util.Collections;
import java.util.List;

/**
 * An instance of a type reached through a path of variables: for a subchart, the variables from the
 * root statechart down to it, and the statechart it instantiates.
 */
public class InstancePath<V, T> {

	protected final List<V> path;
	protected final T type;

	public InstancePath(List<V> path, T type) {
		// A read-only view, not a copy: later changes to the caller's list show through.
		this.path = Collections.unmodifiableList(path);
		this.type = type;
	}

	public List<V> getPath() {
		return path;
	}

	public T getType() {
		return type;
	}

	@Override
	public String toString() {
		return path + " : " + type;
	}
}

package com.syvilia.sct.model.sgraph.util;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A modifiable view of the elements of one type in a source list, in the source's order. Adding
 * or removing through the view adds to or removes from the source list, so a scope's declarations
 * and variables stay part of its members.
 */
public class DerivedSubsetEList<E> extends AbstractList<E> implements EList<E>, EStructuralFeature.Setting {

	protected final EObject owner;

	protected final EStructuralFeature feature;

	protected final List<? super E> source;

	protected final Class<E> type;

	/**
	 * The view of the owner's feature (as a setting, e.g. for cross referencers) on the source.
	 */
	public DerivedSubsetEList(EObject owner, EStructuralFeature feature, List<? super E> source, Class<E> type) {
		this.owner = owner;
		this.feature = feature;
		this.source = source;
		this.type = type;
	}

	@Override
	public EObject getEObject() {
		return owner;
	}

	@Override
	public EStructuralFeature getEStructuralFeature() {
		return feature;
	}

	@Override
	public Object get(boolean resolve) {
		// The value of this setting is the view itself, whether or not resolve is asked for.
		return this;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void set(Object newValue) {
		// Clearing removes only the elements of this type from the source. Elements of other types
		// stay where they are.
		clear();
		addAll((Collection<? extends E>) newValue);
	}

	@Override
	public boolean isSet() {
		// Set means the source holds at least one element of the type.
		return !isEmpty();
	}

	@Override
	public void unset() {
		clear();
	}

	@Override
	public E get(int index) {
		// Each access walks the source from the start, so get and size cost time linear in the
		// size of the source.
		int i = 0;
		for (Object element : source) {
			if (type.isInstance(element)) {
				if (i == index) {
					return type.cast(element);
				}
				i++;
			}
		}
		throw new IndexOutOfBoundsException("index=" + index + ", size=" + i);
	}

	@Override
	public int size() {
		int size = 0;
		for (Object element : source) {
			if (type.isInstance(element)) {
				size++;
			}
		}
		return size;
	}

	/**
	 * Inserts before the element now at index; at the end of the view it appends to the source.
	 */
	@Override
	public void add(int index, E element) {
		int size = size();
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException("index=" + index + ", size=" + size);
		}
		if (index == size) {
			source.add(element);
		} else {
			// The element goes into the source just before the element that now has this index.
			// indexOf uses equals, so with duplicates the first occurrence is taken.
			source.add(source.indexOf(get(index)), element);
		}
	}

	@Override
	public E set(int index, E element) {
		E old = get(index);
		source.set(source.indexOf(old), element);
		return old;
	}

	@Override
	public E remove(int index) {
		E old = get(index);
		// Removes the first occurrence in the source.
		source.remove(old);
		return old;
	}

	@Override
	public void move(int newPosition, E object) {
		// An object not in the view gives index -1, and the remove then throws
		// IndexOutOfBoundsException.
		move(newPosition, indexOf(object));
	}

	@Override
	public E move(int newPosition, int oldPosition) {
		// newPosition counts in the view after the removal. In [a, b, c], moving 0 to 2 gives [b,
		// c, a], and a is appended at the end of the source.
		E element = remove(oldPosition);
		add(newPosition, element);
		return element;
	}
}

/*
 * A filter stage that forwards an object only when it is an instance of at least one configured
 * class.
 */
package com.syvilia.sct.search.core.filter;

import com.syvilia.sct.search.core.SearchEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

public class ClassesFilter extends ModelFilter {

	
	private Set<Class<?>> classes = new HashSet<Class<?>>();

	public Set<Class<?>> getClasses() {
		return classes;
	}

	public ClassesFilter() {
	}

	public ClassesFilter(Class<?> clazz) {
		classes.add(clazz);
	}

	public ClassesFilter(Set<Class<?>> clazzez) {
		classes.addAll(clazzez);
	}

	public void addClass(Class<?> clazz) {
		classes.add(clazz);
	}

	/**
	 * A SearchEntry input is unwrapped to its reference. On a match, a fresh SearchEntry without
	 * markers goes to the children, so markers on the incoming entry are dropped. With an empty
	 * class set nothing passes.
	 */
	@Override
	public List<SearchEntry> apply(EObject initValue, Object input) {

		List<SearchEntry> returnList = new ArrayList<SearchEntry>();
		boolean isSearchEntry = input instanceof SearchEntry;
		EObject object = isSearchEntry ? ((SearchEntry) input).getReference() : (EObject) input;
		// findFirst makes sure the object is forwarded at most once, even when several classes
		// match, such as an interface and a class implementing it.
		classes.stream().filter(c -> c.isInstance(object)).findFirst().ifPresent(c -> {

			SearchEntry searchEntry = new SearchEntry(object);
			
			returnList.addAll(this.notifyChildren(initValue,searchEntry));
		});
		return returnList;
	}

}

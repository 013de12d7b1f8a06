/*
 * The base of a tree of filter stages. Each stage's apply checks its input and passes surviving
 * entries to notifyChildren, which runs every child on them and gathers what the leaves return.
 * initValue, the object being searched, travels unchanged through the whole tree.
 */
package com.syvilia.sct.search.core.filter;

import com.syvilia.sct.search.core.SearchEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public abstract class ModelFilter {

	private List<ModelFilter> childrenFunctions = new ArrayList<ModelFilter>();

	public void addChild(ModelFilter sibling) {
		childrenFunctions.add(sibling);
	}

	public List<SearchEntry> apply(EObject initValue) {
		// At the root the input is the searched object itself.
		return this.apply(initValue, initValue);
	}

	public abstract List<SearchEntry> apply(EObject initValue,Object input);

	/**
	 * With children, the result joins each child's output in the order the children were added. At
	 * a leaf, a SearchEntry input is returned as the final result, and any other input gives an
	 * empty list.
	 */
	public List<SearchEntry> notifyChildren(EObject initValue,Object input) {
		List<SearchEntry> returnList = new ArrayList<SearchEntry>();
		if (childrenFunctions.size() != 0) {
			
			for (ModelFilter modelFunction : childrenFunctions) {
				returnList.addAll(modelFunction.apply(initValue,input));
			}
			return returnList;
		}
		if (!(input instanceof SearchEntry)) {
			return returnList;
		}
		returnList.add((SearchEntry) input);
		return returnList;
	}

	/**
	 * doReset runs on this stage before its children, recursively down the tree.
	 */
	public void reset() {
		doReset();
		for (ModelFilter childFilter : childrenFunctions) {
			childFilter.reset();
		}
	}

	protected void doReset() {

	}

}

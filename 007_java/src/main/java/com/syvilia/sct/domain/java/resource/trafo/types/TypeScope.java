/*
 * Keeps a scoped table from name to Type as a stack of levels, each with its own map copied from
 * its parent at push time. Type parameters go into the current level only, so popping discards
 * them. Every other type is written into the current level and all ancestors, so it survives pops.
 * Lookups read only the current map. As a singleton, one instance is shared by every user of the
 * same injector.
 */
package com.syvilia.sct.domain.java.resource.trafo.types;

import com.google.inject.Singleton;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeParameter;

import java.util.HashMap;
import java.util.Map;

@Singleton
public class TypeScope {
	protected TypeScopeStack stack = new TypeScopeStack();
	
	/**
	 * Returns the previous value for that name, taken from the current level for parameters and
	 * from the root for other types.
	 */
	public Type put(String name, Type type) {
		if(type instanceof TypeParameter) {
			return this.stack.addTypeToMap(name, type);
		} else { 
			return this.stack.addTypeToGlobalMap(name, type);
		}
	}

	/**
	 * Removes only from the current level, so an ancestor's entry reappears after a pop.
	 */
	public Type remove(String name) {
		return stack.removeTypeFromMap(name);
	}
	
	public Type get(String name) {
		return stack.getType(name);
	}
	
	/**
	 * Pops back to the root level, then empties it.
	 */
	public void clear() {
		while(this.pop());
		stack.clearMap();
	}
	
	/**
	 * At the root there is no parent, so nothing changes and false is returned.
	 */
	public boolean pop() {
		TypeScopeStack oldStack = stack;
		TypeScopeStack newStack = oldStack.pop();
		if(newStack != null) {
			stack = newStack;
			return true;
		}
		return false;
	}
	
	public void push() {
		stack = stack.push();
	}
	
	@Override
	public String toString() {
		return stack.toString();
	}
	
	private class TypeScopeStack {
		protected TypeScopeStack lastElement = null;
		Map<String, Type> typeMap;
		
		public TypeScopeStack() {
			typeMap = new HashMap<>();
		}
			
		private TypeScopeStack(TypeScopeStack lastElement) {
			this.lastElement = lastElement;
			// Copying means parameters added to the parent after this push stay invisible here;
			// global writes reach both maps.
			this.typeMap = new HashMap<>(this.lastElement.typeMap);
		}
				
		public TypeScopeStack pop() { 
			return this.lastElement;
		}
		
		public TypeScopeStack push() {
			return new TypeScopeStack(this);
		}

		private Type addTypeToMap(String name, Type type) {
			return this.typeMap.put(name, type);
		}
		
		private Type addTypeToGlobalMap(String name, Type type) {
			Type ret = this.addTypeToMap(name, type);
			if(lastElement != null) {
				// The recursion stores the type at every level down to the root.
				return this.lastElement.addTypeToGlobalMap(name, type);
			} else {
				return ret;
			}
		}
		
		private Type removeTypeFromMap(String name) {
			return this.typeMap.remove(name);
		}
		
		private Type getType(String name) {
			return this.typeMap.get(name);
		}
	
		private void clearMap() {
			this.typeMap.clear();
		}
		
		@Override
		public String toString() {
			return typeMap.toString();
		}
	}
}

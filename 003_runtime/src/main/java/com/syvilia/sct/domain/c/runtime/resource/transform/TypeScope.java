/*
 * Maps type names to model types across nested scopes, kept as a linked stack of levels. push
 * starts a level whose map is a copy of the current one, and lookups and removals touch only the
 * current level, so an entry made in an outer scope stays visible after a push. Type parameters
 * are put only into the current level and vanish on pop, while any other type is written into
 * every level down to the bottom and survives pops.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform;

import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Scope to store types. Used to store types of known elements.
 */
public class TypeScope {
  /**
   * Current, innermost level; its lastElement chain leads to the bottom level, whose lastElement
   * is null.
   */
  protected TypeScopeStack stack = new TypeScopeStack();
  
  public Type put(final String key, final Type value) {
    if (value instanceof TypeParameter) {
      return this.stack.addTypeToMap(key, value);
    }
    // Returns the previous value held by the bottom level, not by the current one.
    return this.stack.addTypeToGlobalMap(key, value);
  }
  
  public Type remove(final String key) {
    return this.stack.removeTypeFromMap(key);
  }
  
  public Type get(final String key) {
    return this.stack.getType(key);
  }
  
  /**
   * Pops down to the bottom level and empties it, leaving a single empty level as after
   * construction.
   */
  public void clear() {
    while (this.pop()) {
    }
    this.stack.clearMap();
  }
  
  /**
   * At the bottom level nothing changes and false is returned, which ends the loop in clear.
   */
  public boolean pop() {
    final TypeScope.TypeScopeStack newStack = this.stack.pop();
    if ((newStack != null)) {
      this.stack = newStack;
      return true;
    } else {
      return false;
    }
  }
  
  public void push() {
    TypeScope.TypeScopeStack _push = this.stack.push();
    this.stack = _push;
  }
  
  @Override
  public String toString() {
    return this.stack.toString();
  }
  
  /**
   * Utility class to hold elements in a stack which occurred deeper in the tree.
   */
  private class TypeScopeStack {
    protected TypeScope.TypeScopeStack lastElement;
    
    /**
     * Storing all defined types by name, which are used in the current scope.
     */
    Map<String,Type> typeMap;
    
    public TypeScopeStack() {
      this.typeMap = new HashMap<String, Type>();
      this.lastElement = null;
    }
    
    /**
     * Copying the parent's map makes outer entries visible; later changes to either map reach the
     * other only through addTypeToGlobalMap.
     */
    private TypeScopeStack(final TypeScope.TypeScopeStack lastElement) {
      this.lastElement = lastElement;
      this.typeMap = new HashMap<String, Type>(lastElement.typeMap);
    }
    
    public TypeScope.TypeScopeStack pop() {
      return this.lastElement;
    }
    
    public TypeScope.TypeScopeStack push() {
      TypeScope.TypeScopeStack _typeScopeStack = new TypeScope.TypeScopeStack(this);
      return _typeScopeStack;
    }
    
    private Type addTypeToMap(final String key, final Type value) {
      return this.typeMap.put(key, value);
    }
    
    /**
     * Example with three levels: put("S", s) stores S in the top, middle and bottom maps and
     * returns whatever the bottom map held for S before.
     */
    private Type addTypeToGlobalMap(final String key, final Type value) {
      final Type ret = this.addTypeToMap(key, value);
      boolean _notEquals = (this.lastElement != null);
      if (_notEquals) {
        return this.lastElement.addTypeToGlobalMap(key, value);
      }
      return ret;
    }
    
    private Type removeTypeFromMap(final String key) {
      return this.typeMap.remove(key);
    }
    
    private Type getType(final String key) {
      return this.typeMap.get(key);
    }
    
    private void clearMap() {
      this.typeMap.clear();
    }
    
    @Override
    public String toString() {
      return this.typeMap.toString();
    }
  }
}

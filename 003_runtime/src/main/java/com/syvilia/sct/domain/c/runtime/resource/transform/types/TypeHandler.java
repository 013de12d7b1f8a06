package com.syvilia.sct.domain.c.runtime.resource.transform.types;

import com.syvilia.base.types.Type;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;

/**
 * Chain-of-responsibility base: each handler may return a type or null, and a null result defers
 * to the next handler.
 */
public abstract class TypeHandler {

	protected TypeHandler next;

	public void setNext(TypeHandler next) {
		this.next = next;
	}

	public TypeHandler getNext() {
		return next;
	}

	/**
	 * The first non-null result wins; if every handler returns null, or there is no next handler,
	 * the result is null.
	 */
	public final Type find(IASTDeclSpecifier declSpecifier) {
		Type result = handle(declSpecifier);
		if (result == null && next != null) {
			result = next.find(declSpecifier);			
		}
		return result;
	}

	/**
	 * 
	 * Handles a declaration specifier and return its type or null if the
	 * specifier is not handled by this type handler.
	 * 
	 */
	protected abstract Type handle(IASTDeclSpecifier declSpecifier);

}

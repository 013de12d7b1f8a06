/*
 * Resolves a C declaration specifier to a model Type by passing it along five linked handlers
 * until one returns non-null. setup wires the links and gives the shared TypeScope and header
 * resource to the handlers that need them. It must run before findType, because the entry point is
 * null until then. TypeScopeHandler and TypeCreationHandler receive the same scope, so a type
 * created once is found by the scope lookup on later requests.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.types;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderResource;
import com.syvilia.sct.domain.c.runtime.resource.transform.TypeScope;

import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;

/**
 * 
 * 
 * Chain of C Type handlers. The order of invocation, respects the order of
 * definition.
 * 
 */
public class CTypeHandlerChain {

	@Inject
	protected BuiltInTypeHandler builtInTypeHandler;

	@Inject
	protected ProxyTypeHandler proxyTypeHandler;

	@Inject
	protected TypeScopeHandler typeScopeHandler;

	@Inject
	protected TypeCreationHandler creationHandler;

	@Inject
	protected UnsupportedTypeHandler unsupportedTypeHandler;

	/**
	 * Entry point of the chain; findType throws NullPointerException until setup assigns it.
	 */
	protected TypeHandler next;

	protected List<TypeHandler> handlers;

	public void setup(TypeScope scope, CHeaderResource res) {
		// The first element in this list is the entry point
		next = builtInTypeHandler;

		builtInTypeHandler.next = proxyTypeHandler;
		proxyTypeHandler.next = typeScopeHandler;
		typeScopeHandler.next = creationHandler;
		creationHandler.next = unsupportedTypeHandler;
		// Serves only to pick out the handlers implementing the owner interfaces below.
		handlers = Collections.unmodifiableList(
				CollectionLiterals.newArrayList(
						builtInTypeHandler, 
						proxyTypeHandler, 
						typeScopeHandler, 
						creationHandler,
						unsupportedTypeHandler));

		// Inject type scope
		Iterables.filter(handlers, ITypeScopeOwner.class).forEach(owner -> {
			owner.setTypeScope(scope);
		});
		// Inject resource wrapper
		Iterable<IResourceOwner> resourceOwners = Iterables.filter(handlers, IResourceOwner.class);
		resourceOwners.forEach(owner -> owner.setResource(res));
	}

	public Type findType(IASTDeclSpecifier declSpecifier) {
		return next.find(declSpecifier);
	}

}

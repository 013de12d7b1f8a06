/*
 * Builds the member scope for a package reference from the members of every package visible under
 * the same fully qualified name, so a namespace split across several package objects acts as one.
 * The name comes from the package's containing packages. The packages found by the delegate scope
 * supply the members. The result sits in front of the given parent scope, behind the caller's
 * predicate.
 */
package com.syvilia.sct.domain.c.runtime.scoping;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Expression;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeUtils;
import com.syvilia.sct.model.stext.scoping.STextScopeProvider;

import java.util.List;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.Scopes;
import org.eclipse.xtext.scoping.impl.FilteringScope;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class CDomainScopeProvider extends STextScopeProvider {

	@Inject @Extension
	protected CTypeUtils _cTypeUtils;

	/**
	 * Adds the members of all packages sharing the fully qualified name of the given package.
	 */
	@Override
	protected IScope addScopeForPackage(com.syvilia.base.types.Package pkg, IScope parentScope,
			Predicate<IEObjectDescription> predicate, Expression context, EReference reference) {
		// Ancestors come nearest first, and the root package, which has no container, is dropped;
		// reversing puts the outermost first. For pkg B inside A inside root R this yields [A],
		// and adding B gives A.B.
		List<String> names = ListExtensions.reverse(
				IterableExtensions.toList(IterableExtensions.map(
						IterableExtensions
								.filter(
										Iterables.filter(EcoreUtil2.getAllContainers(pkg),
												com.syvilia.base.types.Package.class),
										it -> it.eContainer() != null),
						it -> it.getName())));
		names.add(pkg.getName());

		QualifiedName namespaceFQN = QualifiedName.create(names);
		IScope delegateScope = this.getDelegate().getScope(context, reference);
		Iterable<IEObjectDescription> namespacePkgs = delegateScope.getElements(namespaceFQN);
		Iterable<Declaration> namespaceMembers = Iterables
				.concat(IterableExtensions.map(
						Iterables.filter(IterableExtensions.map(namespacePkgs, it -> it.getEObjectOrProxy()),
								com.syvilia.base.types.Package.class),
						it -> it.getMember()));

		IScope _scope = parentScope;
		// Members shadow entries of parentScope that have the same name; the filter then applies
		// to both.
		_scope = Scopes.scopeFor(namespaceMembers, _scope);
		FilteringScope _filteringScope = new FilteringScope(_scope, predicate);
		return _filteringScope;
	}
}

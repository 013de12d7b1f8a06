/*
 * Widens the inherited scope filter: a candidate description passes if the parent predicate
 * accepts it or if its "is_alias_on_enum" user data reads as true.
 */
package com.syvilia.sct.domain.c.runtime;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.syvilia.sct.model.stext.scoping.ContextPredicateProvider;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.resource.IEObjectDescription;

public class CDomainContextPredicateProvider extends ContextPredicateProvider {

	@Override
	public Predicate<IEObjectDescription> getPredicate(EClass clazz, EReference reference) {
		return Predicates.or(super.getPredicate(clazz, reference), new Predicate<IEObjectDescription>() {
			@Override
			public boolean apply(IEObjectDescription input) {
				String isAliasOnEnum = input.getUserData("is_alias_on_enum");
				// A missing key gives null and the candidate is rejected. Boolean.valueOf ignores
				// case, so "TRUE" also passes.
				if (isAliasOnEnum != null && Boolean.valueOf(isAliasOnEnum)) {
					return true;
				}
				return false;
			}

		});
	}

}

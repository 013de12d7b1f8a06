/*
 * Widens the inherited scoping filter so that, for any class and reference, a candidate
 * description also passes when its EClass is the complex type metaclass or one of its supertypes.
 * Both tests are combined into one predicate with a logical or.
 */
package com.syvilia.sct.domain.java.scoping;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.inject.Singleton;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.sct.model.stext.scoping.ContextPredicateProvider;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.resource.IEObjectDescription;

@Singleton
public class JavaContextPredicateProvider extends ContextPredicateProvider {

	/* (non-Javadoc)
	 * @see com.syvilia.sct.model.stext.scoping.ContextPredicateProvider#getPredicate(org.eclipse.emf.ecore.EClass, org.eclipse.emf.ecore.EReference)
	 */
	@Override
	public Predicate<IEObjectDescription> getPredicate(EClass clazz, EReference reference) {
		final Predicate<IEObjectDescription> superPredicate = super.getPredicate(clazz, reference);
		// Predicates.or evaluates the inherited predicate first and stops at the first true, so
		// the extra test runs only for descriptions the base rule rejects.
		return Predicates.<IEObjectDescription>or(superPredicate, new Predicate<IEObjectDescription>() {
			@Override
			public boolean apply(IEObjectDescription input) {
				// isSuperTypeOf is true when the description's EClass equals the complex type
				// class or is one it inherits from.
				return input.getEClass().isSuperTypeOf(TypesPackage.Literals.COMPLEX_TYPE);
			}
		});
	}
}

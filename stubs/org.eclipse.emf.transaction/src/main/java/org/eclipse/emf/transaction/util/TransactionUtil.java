/*
 * Stand-in for EMF Transaction, which Maven Central does not serve: finds the transactional editing
 * domain an object is edited in. Only the members the code calls.
 */
package org.eclipse.emf.transaction.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class TransactionUtil {

	/**
	 * The transactional editing domain of the object's resource set, or null if it has none.
	 */
	public static TransactionalEditingDomain getEditingDomain(EObject object) {
		EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(object);
		return domain instanceof TransactionalEditingDomain ? (TransactionalEditingDomain) domain : null;
	}

	/**
	 * Runs the runnable exclusively in the domain.
	 *
	 * @return the runnable's result
	 */
	public static <T> T runExclusive(TransactionalEditingDomain domain, RunnableWithResult<? extends T> runnable)
			throws InterruptedException {
		domain.runExclusive(runnable);
		return runnable.getResult();
	}
}

/*
 * Stand-in for EMF Transaction, which Maven Central does not serve: a transactional editing domain
 * is EMF.Edit's editing domain with its command stack; domains are shared by id through the
 * registry. Only the members the code calls.
 */
package org.eclipse.emf.transaction;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;

public interface TransactionalEditingDomain extends EditingDomain {

	void setID(String id);

	/**
	 * Runs the runnable with no other runExclusive of this domain at the same time.
	 *
	 * @return the runnable's result if it is a {@link RunnableWithResult}, else null
	 */
	Object runExclusive(Runnable read) throws InterruptedException;

	interface Factory {

		Factory INSTANCE = TransactionalEditingDomainImpl::new;

		TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet);
	}

	/**
	 * The shared editing domains by id. Where the platform would make a registered domain from its
	 * extension, this stand-in makes a plain one on first request.
	 */
	interface Registry {

		Registry INSTANCE = new Registry() {

			private final Map<String, TransactionalEditingDomain> domains = new HashMap<>();

			@Override
			public synchronized TransactionalEditingDomain getEditingDomain(String id) {
				return domains.computeIfAbsent(id, key -> new TransactionalEditingDomainImpl());
			}

			@Override
			public synchronized void add(String id, TransactionalEditingDomain domain) {
				domains.put(id, domain);
			}
		};

		TransactionalEditingDomain getEditingDomain(String id);

		void add(String id, TransactionalEditingDomain domain);
	}
}

/*
 * Stand-in for EMF Transaction, which Maven Central does not serve: the editing domain of EMF.Edit
 * with a basic command stack and a resource set of its own.
 */
package org.eclipse.emf.transaction.impl;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class TransactionalEditingDomainImpl extends AdapterFactoryEditingDomain implements TransactionalEditingDomain {

	public TransactionalEditingDomainImpl() {
		this(new ResourceSetImpl());
	}

	public TransactionalEditingDomainImpl(ResourceSet resourceSet) {
		super(new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE), new BasicCommandStack(),
				resourceSet);
	}

	/**
	 * Nothing in this stand-in reads a domain's id: domains are found by the registry's key.
	 */
	@Override
	public void setID(String id) {
	}

	@Override
	public synchronized Object runExclusive(Runnable read) {
		// No read-only transaction is opened here, unlike EMF Transaction's runExclusive.
		read.run();
		return read instanceof RunnableWithResult ? ((RunnableWithResult<?>) read).getResult() : null;
	}
}


package com.syvilia.sct.ui.editor.partitioning;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * What the diagram editors of statecharts share.
 */
public class DiagramPartitioningUtil {

	/**
	 * The editing domain of the statechart editors, {@value #SHARED_EDITING_DOMAIN_ID}, whose resource
	 * set holds the statecharts and the files they import (made on first request).
	 */
	public static final String SHARED_EDITING_DOMAIN_ID = "com.syvilia.sct.domain";

	public static TransactionalEditingDomain getSharedDomain() {
		// The registry returns the domain registered under this id, the same instance on each
		// request.
		return TransactionalEditingDomain.Registry.INSTANCE.getEditingDomain(SHARED_EDITING_DOMAIN_ID);
	}
}

/*
 * Points the generic documentation lookup at doc/doc.html inside this bundle.
 */
package com.syvilia.sct.domain.scxml;

import com.syvilia.sct.domain.generic.GenericDomainDocumentationProvider;

import org.osgi.framework.Bundle;

public class SCXMLDomainDocumentationProvider extends GenericDomainDocumentationProvider {

	@Override
	protected String getDocPathString() {
		return "doc/doc.html";
	}

	@Override
	protected Bundle getBundle() {
		// Needs the activator to have started, since getContext is null before start and after
		// stop.
		return SCXMLDomainActivator.getContext().getBundle();
	}
}

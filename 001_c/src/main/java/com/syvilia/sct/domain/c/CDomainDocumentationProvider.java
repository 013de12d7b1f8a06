package com.syvilia.sct.domain.c;

import com.syvilia.sct.domain.generic.GenericDomainDocumentationProvider;

import org.osgi.framework.Bundle;

public class CDomainDocumentationProvider extends GenericDomainDocumentationProvider {

	@Override
	protected String getDocPathString() {
		// Path is resolved relative to the bundle returned below.
		return "doc/doc.html";
	}

	@Override
	protected Bundle getBundle() {
		// Throws NullPointerException when called before start or after stop, since the context is
		// then null.
		return CDomainActivator.getContext().getBundle();
	}

}

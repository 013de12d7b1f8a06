/*
 * Guice module for the generic Xtext resource runtime of language "C", covering the extensions in
 * CDomainFileExtensions.CPP_FILE_EXTENSIONS. It keeps the base configuration and replaces the
 * resource service provider with CHeaderResourceServiceProvider.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.Binder;
import com.syvilia.sct.domain.c.runtime.fileextensions.CDomainFileExtensions;

import org.eclipse.xtext.naming.DefaultDeclarativeQualifiedNameProvider;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.resource.generic.AbstractGenericResourceRuntimeModule;
import org.eclipse.xtext.resource.generic.GenericResourceServiceProvider;
import org.eclipse.xtext.resource.impl.DefaultResourceDescriptionStrategy;

public class CResourceRuntimeModule extends AbstractGenericResourceRuntimeModule {

	@Override
	protected String getLanguageName() {
		return "C";
	}

	@Override
	protected String getFileExtensions() {
		return CDomainFileExtensions.CPP_FILE_EXTENSIONS.toString();
	}

	@Override
	public void configure(Binder binder) {
		super.configure(binder);
		binder.bind(GenericResourceServiceProvider.class).to(CHeaderResourceServiceProvider.class);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Class<? extends DefaultResourceDescriptionStrategy> bindDefaultResourceDescriptionStrategy() {
		// The cast through raw Class skips generic checking, so the compiler does not verify that
		// CResourceDescriptionStrategy extends DefaultResourceDescriptionStrategy.
		return (Class<? extends DefaultResourceDescriptionStrategy>) (Class) CResourceDescriptionStrategy.class;
	}

	/**
	 * Xtext modules pick up bind methods by name, and this one supplies the declarative qualified
	 * name provider.
	 */
	public Class<? extends IQualifiedNameProvider> bindIQualifiedNameProvider() {
		return DefaultDeclarativeQualifiedNameProvider.class;
	}

}

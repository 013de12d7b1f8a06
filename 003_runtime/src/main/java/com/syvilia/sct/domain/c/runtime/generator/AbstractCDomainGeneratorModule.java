package com.syvilia.sct.domain.c.runtime.generator;

import com.google.inject.Binder;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.core.execution.IGeneratorEntryModuleExtension;

import org.eclipse.xtext.service.AbstractGenericModule;

/**
 * The bindings of the C domain that a code generator's module is extended with: the type system of
 * {@link #getTypeSystem()} and those of the subclass's bind methods.
 */
public abstract class AbstractCDomainGeneratorModule extends AbstractGenericModule implements IGeneratorEntryModuleExtension {

	@Override
	public void configure(Binder binder) {
		super.configure(binder);
		// This binding sits beside those of the superclass, so a subclass bind method for
		// ITypeSystem would be a duplicate binding in Guice; every injection shares this one
		// instance.
		binder.bind(ITypeSystem.class).toInstance(getTypeSystem());
	}

	protected abstract ITypeSystem getTypeSystem();
}

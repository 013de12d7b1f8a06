package com.syvilia.sct.generator.genmodel;

import com.google.inject.Binder;
import com.syvilia.base.expressions.conversion.ExpressionsValueConverterService;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.generator.genmodel.linking.SGenLinkingDiagnosticMessageProvider;

import org.eclipse.xtext.conversion.IValueConverterService;
import org.eclipse.xtext.linking.ILinkingDiagnosticMessageProvider;

/**
 * The SGen language's Guice bindings: the generated ones plus the value converters of the Expressions
 * literals, the type system of the property types and the messages of unknown features and parameters.
 */
public class SGenRuntimeModule extends AbstractSGenRuntimeModule {

	@Override
	public Class<? extends IValueConverterService> bindIValueConverterService() {
		return ExpressionsValueConverterService.class;
	}

	/**
	 * Xtext calls configure methods that take a Binder by reflection. This one binds the single
	 * shared GenericTypeSystem instance for every injection of ITypeSystem.
	 */
	public void configureITypeSystem(Binder binder) {
		binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance());
	}

	/**
	 * Picked up by its bind prefix like the other bind methods.
	 */
	public Class<? extends ILinkingDiagnosticMessageProvider> bindILinkingDiagnosticMessageProvider() {
		return SGenLinkingDiagnosticMessageProvider.class;
	}
}

package com.syvilia.sct.domain.generic.generator;

import com.google.inject.Module;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.GenericTypeValueProvider;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.domain.extension.IModuleProvider;
import com.syvilia.sct.model.stext.inferrer.STextTypeInferrer;

/**
 * A domain's module for the feature "com.syvilia.sct.generator": what code generators need of the
 * statechart language, here that of the plain SText language (type inference and values of the generic
 * type system); the generator core binds the generic type system itself.
 */
public class GeneratorModuleProvider implements IModuleProvider {

	@Override
	public Module getModule(String... options) {
		// The options are ignored. No type system is bound here, so the injector that uses this
		// module must get one elsewhere.
		return binder -> {
			binder.bind(ITypeSystemInferrer.class).to(STextTypeInferrer.class);
			binder.bind(ITypeValueProvider.class).to(GenericTypeValueProvider.class);
		};
	}
}

package com.syvilia.sct.domain.generic.resource;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.domain.extension.IModuleProvider;
import com.syvilia.sct.model.stext.STextRuntimeModule;

import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.impl.EValidatorRegistryImpl;

/**
 * A domain's module for the feature "com.syvilia.sct.resource": loading statecharts and the domain's
 * own files. It is the domain's language runtime module (the SText language, or a domain's module built
 * on it) whose validators are kept to the injector: they are registered in a validator registry of its
 * own instead of the global one, which holds the {@link com.syvilia.sct.domain.validation.DomainValidator}
 * for statecharts; that asks the domain's injector for them. Domains override
 * {@link #getLanguageRuntimeModule()} and add their bindings for the options, e.g. those of a run
 * without workbench ({@link #isHeadless(String...)}).
 */
public class ResourceModuleProvider implements IModuleProvider {

	/**
	 * The option of a run without workbench, e.g. SCC.
	 */
	public static final String HEADLESS = "com.syvilia.sct.headless";

	@Override
	public Module getModule(String... options) {
		// A new registry per call, so each injector made from the module gets its own. The runtime
		// module's validators register there instead of in EValidator.Registry.INSTANCE, and
		// DomainValidator relies on this difference.
		EValidator.Registry validators = new EValidatorRegistryImpl();
		// The override replaces any registry binding of the runtime module.
		return Modules.override(getLanguageRuntimeModule())
				.with(binder -> binder.bind(EValidator.Registry.class).toInstance(validators));
	}

	protected Module getLanguageRuntimeModule() {
		return new STextRuntimeModule();
	}

	protected boolean isHeadless(String... options) {
		return IDomain.isOptionDefined(HEADLESS, options);
	}
}

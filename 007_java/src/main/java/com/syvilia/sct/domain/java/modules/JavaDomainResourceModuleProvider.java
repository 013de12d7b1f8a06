/*
 * Plugs JavaDomainRuntimeModule into the generic resource module provider as the language runtime
 * module of the Java domain.
 */
package com.syvilia.sct.domain.java.modules;

import com.syvilia.sct.domain.extension.IModuleProvider;
import com.syvilia.sct.domain.generic.resource.ResourceModuleProvider;

public class JavaDomainResourceModuleProvider extends ResourceModuleProvider
		implements IModuleProvider {

	@Override
	protected com.google.inject.Module getLanguageRuntimeModule() {
		return new JavaDomainRuntimeModule();
	}

}

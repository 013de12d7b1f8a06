/*
 * Plugs SCXMLRuntimeModule into the generic resource module provider, so resources of this domain
 * get the SCXML language bindings.
 */
package com.syvilia.sct.domain.scxml.resource;

import com.google.inject.Module;
import com.syvilia.sct.domain.generic.resource.ResourceModuleProvider;
import com.syvilia.sct.domain.scxml.modules.SCXMLRuntimeModule;

public class SCXMLResourceModuleProvider extends ResourceModuleProvider {
	
	protected Module getLanguageRuntimeModule() {
		return new SCXMLRuntimeModule();
	}
	
}

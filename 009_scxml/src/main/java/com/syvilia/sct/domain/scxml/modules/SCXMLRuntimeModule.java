/*
 * Reuses the STExt language runtime and replaces parts of it for SCXML: the domain ID, the default
 * type libraries, scoping, the statechart library, validation, type inference and the name
 * uniqueness helper. Xtext's module base class finds the bind and configure methods by their names
 * and turns each into a binding, so each override here replaces the parent's binding.
 */
package com.syvilia.sct.domain.scxml.modules;

import com.google.inject.Binder;
import com.google.inject.name.Names;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.sct.domain.scxml.msm.SCXMLStatechartLibrary;
import com.syvilia.sct.domain.scxml.scoping.SCXMLDefaultTypeLibraries;
import com.syvilia.sct.domain.scxml.scoping.SCXMLScopeProvider;
import com.syvilia.sct.domain.scxml.types.SCXMLTypeInferrer;
import com.syvilia.sct.domain.scxml.validation.SCXMLValidator;
import com.syvilia.sct.model.stext.STextRuntimeModule;
import com.syvilia.sct.model.stext.scoping.StextDefaultTypeLibraries;
import com.syvilia.sct.model.stext.validation.STextNamesAreUniqueValidationHelper;
import com.syvilia.sct.model.stext.validation.STextValidator;
import com.syvilia.sct.model.stext.validation.StateNamesAreUniqueValidationHelper;
import com.syvilia.sct.types.lib.StatechartLibrary;

import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.service.SingletonBinding;

public class SCXMLRuntimeModule extends STextRuntimeModule {

	public static final String DOMAIN_ID = "com.syvilia.domain.scxml";
	
	/**
	 * Anything injecting a String named "domainID" gets DOMAIN_ID, which ties the injected parts
	 * to the SCXML domain.
	 */
	public void configureDomainID(Binder binder) {
		binder.bind(String.class).annotatedWith(Names.named("domainID")).toInstance(DOMAIN_ID);
	}
	
	@Override
	public Class<? extends StextDefaultTypeLibraries> bindDefaultTypeLibraries() {	
		// That class returns no default library URIs, so this domain gets none of the parent's
		// default type libraries.
		return SCXMLDefaultTypeLibraries.class;
	}
	
	@Override
	public Class<? extends IScopeProvider> bindIScopeProvider() {
		// The replacement scope provider adds the built-in Event, _event and Math elements to
		// element references and widens how active states can be named.
		return SCXMLScopeProvider.class;
	}
	
	@Override
	public Class<? extends STextNamesAreUniqueValidationHelper> bindSTextNamesAreUniqueValidationHelper() {
		return StateNamesAreUniqueValidationHelper.class;
	}

	@Override
    public Class<? extends StatechartLibrary> bindStatechartLibrary() {
        return SCXMLStatechartLibrary.class;
    }
    
    @Override
	@SingletonBinding(eager=true)
	public Class<? extends STextValidator> bindSTextValidator() {
		return SCXMLValidator.class;
	}
    
    @Override
	public Class<? extends ITypeSystemInferrer> bindITypeSystemInferrer() {
		return SCXMLTypeInferrer.class;
	}
	
}

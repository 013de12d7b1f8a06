package com.syvilia.sct.model.stext;

import com.google.inject.Injector;
import com.syvilia.base.expressions.ExpressionsStandaloneSetup;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.stext.stext.StextPackage;

/**
 * Sets the SText language up without the Equinox extension registry.
 */
public class STextStandaloneSetup extends STextStandaloneSetupGenerated {

	public static void doSetup() {
		new STextStandaloneSetup().createInjectorAndDoEMFRegistration();
	}

	/**
	 * The grammar and the validator find the imported metamodels by namespace URI in the global package
	 * registry; outside OSGi only an initialised package is there.
	 */
	@Override
	public Injector createInjectorAndDoEMFRegistration() {
		registerPackages();
		return super.createInjectorAndDoEMFRegistration();
	}

	public static void registerPackages() {
		ExpressionsStandaloneSetup.registerPackages();
		SGraphPackage.eINSTANCE.eClass();
		StextPackage.eINSTANCE.eClass();
	}
}

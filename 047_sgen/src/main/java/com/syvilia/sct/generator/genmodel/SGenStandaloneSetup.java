package com.syvilia.sct.generator.genmodel;

import com.google.inject.Injector;
import com.syvilia.base.expressions.ExpressionsStandaloneSetup;
import com.syvilia.sct.model.sgen.SGenPackage;

/**
 * Sets the SGen language up without the Equinox extension registry: registers the sgen metamodel and the
 * resource factory of .sgen files.
 */
public class SGenStandaloneSetup extends SGenStandaloneSetupGenerated {

	public static void doSetup() {
		new SGenStandaloneSetup().createInjectorAndDoEMFRegistration();
	}

	/**
	 * The grammar and the validator find the imported metamodels by namespace URI in the global package
	 * registry; outside OSGi only an initialised package is there.
	 */
	@Override
	public Injector createInjectorAndDoEMFRegistration() {
		// Must come before super, which builds the grammar and validator.
		registerPackages();
		return super.createInjectorAndDoEMFRegistration();
	}

	public static void registerPackages() {
		ExpressionsStandaloneSetup.registerPackages();
		// Calling eClass() forces the package to initialise, which puts it into the global
		// registry.
		SGenPackage.eINSTANCE.eClass();
	}
}

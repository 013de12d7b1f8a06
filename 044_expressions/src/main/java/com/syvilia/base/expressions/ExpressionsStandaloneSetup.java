package com.syvilia.base.expressions;

import com.google.inject.Injector;
import com.syvilia.base.base.BasePackage;
import com.syvilia.base.expressions.expressions.ExpressionsPackage;
import com.syvilia.base.types.TypesPackage;

/**
 * Sets the Expressions language up without the Equinox extension registry.
 */
public class ExpressionsStandaloneSetup extends ExpressionsStandaloneSetupGenerated {

	public static void doSetup() {
		new ExpressionsStandaloneSetup().createInjectorAndDoEMFRegistration();
	}

	/**
	 * The grammar and the validator find the imported metamodels by namespace URI in the global package
	 * registry; outside OSGi only an initialised package is there.
	 */
	@Override
	public Injector createInjectorAndDoEMFRegistration() {
		// This must run before super, which loads the grammar and the validator that look the
		// packages up by namespace URI.
		registerPackages();
		return super.createInjectorAndDoEMFRegistration();
	}

	public static void registerPackages() {
		// Touching eINSTANCE initialises each package and puts it into the global registry; the
		// eClass() call only makes that access a statement.
		BasePackage.eINSTANCE.eClass();
		TypesPackage.eINSTANCE.eClass();
		ExpressionsPackage.eINSTANCE.eClass();
	}
}

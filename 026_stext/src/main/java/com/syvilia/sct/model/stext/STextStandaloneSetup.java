package com.syvilia.sct.model.stext;

import com.google.inject.Injector;
import com.syvilia.base.expressions.ExpressionsStandaloneSetup;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;
import com.syvilia.sct.model.stext.stext.StextPackage;

import java.util.List;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Sets the SText language up without the Equinox extension registry: the metamodels, the language
 * for .stext texts, and statechart files (.sct, .ysc) through the StextResourceFactory.
 */
public class STextStandaloneSetup extends STextStandaloneSetupGenerated {

	/**
	 * The test resource sets register their factory for "sct" only.
	 */
	public static final List<String> STATECHART_FILE_EXTENSIONS = List.of("sct", "ysc");

	public static void doSetup() {
		new STextStandaloneSetup().createInjectorAndDoEMFRegistration();
	}

	/**
	 * The grammar and the validator find the imported metamodels by namespace URI in the global package
	 * registry; outside OSGi only an initialised package is there.
	 */
	@Override
	public Injector createInjectorAndDoEMFRegistration() {
		// Must come before super, which loads the grammar and metamodels that reference these
		// packages.
		registerPackages();
		return super.createInjectorAndDoEMFRegistration();
	}

	public static void registerPackages() {
		ExpressionsStandaloneSetup.registerPackages();
		// Touching eINSTANCE initialises the package and puts it in the global registry; eClass()
		// just gives the statement a call.
		SGraphPackage.eINSTANCE.eClass();
		StextPackage.eINSTANCE.eClass();
		NotationPackage.eINSTANCE.eClass();
	}

	@Override
	public void register(Injector injector) {
		super.register(injector);
		IResourceServiceProvider serviceProvider = injector.getInstance(IResourceServiceProvider.class);
		for (String extension : STATECHART_FILE_EXTENSIONS) {
			// Global registries: every resource set in the JVM resolves .sct and .ysc through them
			// unless its own registry overrides the entry.
			Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(extension, new StextResourceFactory());
			IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put(extension, serviceProvider);
		}
	}
}

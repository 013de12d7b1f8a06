package com.syvilia.sct.domain.generic.resource;

import com.google.inject.Injector;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;

/**
 * The statechart files of the tests (src/test/resources/statecharts). Xtext and the metamodels are set
 * up as outside OSGi, but not the SText language for the files' extension: only a domain's injector can
 * load them.
 */
public class Statecharts {

	static {
		TerminalsStandaloneSetup.doSetup();
		STextStandaloneSetup.registerPackages();
	}

	/**
	 * SCC's factory: each domain's injector for statechart resources with the headless option.
	 */
	public static class HeadlessStextResourceFactory extends StextResourceFactory {
		@Override
		protected Injector getInjector(IDomain domain) {
			// Same as the default factory, except that the domain's injector is requested with the
			// HEADLESS option.
			return domain.getInjector(RESOURCE_FEATURE, ResourceModuleProvider.HEADLESS);
		}
	}

	public static URI uri(String name) {
		// The name is resolved on the test class path under /statecharts/. A missing file makes
		// getResource return null, and this line then throws a NullPointerException.
		return URI.createURI(Statecharts.class.getResource("/statecharts/" + name).toString());
	}

	public static Statechart load(String name, StextResourceFactory factory) {
		ResourceSet resourceSet = new ResourceSetImpl();
		// The factory is registered in this resource set only, so the global registry keeps no
		// .sct factory.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("sct", factory);
		// Each call makes a new resource set, so two loads share no resources. The first root
		// object is taken as the statechart.
		return (Statechart) resourceSet.getResource(uri(name), true).getContents().get(0);
	}
}

package com.syvilia.sct.domain.extension;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.domain.extension.DomainStatus.Severity;
import com.syvilia.sct.domain.extension.PluginExtensions.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A domain contributed by a "domain" element, with the "module" elements of its id. Providers are
 * created when asked for, so a feature's classes are only loaded when the feature is used.
 */
class Domain implements IDomain {

	private final Element element;
	private final List<Element> modules = new ArrayList<>();
	/**
	 * Keyed by the feature and the set of options, so option order and duplicates do not matter.
	 */
	private final Map<List<Object>, Injector> injectors = new HashMap<>();

	Domain(Element element) {
		this.element = element;
	}

	void addModule(Element module) {
		modules.add(module);
	}

	@Override
	public String getDomainID() {
		return element.getAttribute(DomainRegistry.ATTR_DOMAIN_ID);
	}

	@Override
	public String getName() {
		return element.getAttribute(DomainRegistry.ATTR_NAME);
	}

	@Override
	public String getDescription() {
		return element.getAttribute(DomainRegistry.ATTR_DESCRIPTION);
	}

	@Override
	public DomainStatus getDomainStatus() {
		if (element.getAttribute(DomainRegistry.ATTR_STATUS_PROVIDER) == null) {
			// Without a status provider the domain is OK with a null message.
			return new DomainStatus(Severity.OK, null);
		}
		IDomainStatusProvider provider;
		try {
			// A new provider is created on each call, and its status is never cached.
			provider = (IDomainStatusProvider) element.createExecutableExtension(DomainRegistry.ATTR_STATUS_PROVIDER);
		} catch (Exception e) {
			// A status provider that cannot be created must not open the domain.
			return new DomainStatus(Severity.ERROR, "The status of domain " + getDomainID() + " cannot be determined: " + e.getMessage());
		}
		return provider.getDomainStatus();
	}

	@Override
	public Module getModule(String feature, String... options) {
		List<Module> result = new ArrayList<>();
		for (Element module : modules) {
			if (feature.equals(module.getAttribute(DomainRegistry.ATTR_FEATURE))) {
				IModuleProvider provider;
				try {
					provider = (IModuleProvider) module.createExecutableExtension(DomainRegistry.ATTR_CLASS);
				} catch (Exception e) {
					// Unlike a failing status provider, a failing module provider is thrown to the
					// caller.
					throw new IllegalStateException("Cannot create the module provider "
							+ module.getAttribute(DomainRegistry.ATTR_CLASS) + " of domain " + getDomainID(), e);
				}
				result.add(provider.getModule(options));
			}
		}
		if (result.isEmpty()) {
			throw new IllegalArgumentException("Domain " + getDomainID() + " has no module for feature " + feature);
		}
		// A single module is returned as is; several are merged with Modules.combine.
		return result.size() == 1 ? result.get(0) : Modules.combine(result);
	}

	@Override
	public synchronized Injector getInjector(String feature, String... options) {
		// The order of the options does not matter.
		List<Object> key = List.of(feature, new HashSet<>(Arrays.asList(options)));
		Injector injector = injectors.get(key);
		if (injector == null) {
			injector = Guice.createInjector(getModule(feature, options));
			injectors.put(key, injector);
		}
		return injector;
	}
}

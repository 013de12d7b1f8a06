package com.syvilia.sct.generator.core.execution;

import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.base.base.NamedElement;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.generator.core.IExecutionFlowGenerator;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.generator.core.ISCTGenerator;
import com.syvilia.sct.generator.core.ISGraphGenerator;
import com.syvilia.sct.generator.core.extensions.GeneratorExtensions.GeneratorModuleAdapter;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgen.extensions.GeneratorDescriptor;
import com.syvilia.sct.model.sgen.extensions.GeneratorRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.parser.IEncodingProvider;

/**
 * Runs a generator model: finds its generator among the generators contributed to
 * {@value GeneratorRegistry#EXTENSION_POINT_ID} and generates each entry in an injector of its own,
 * made of these modules, each overriding the bindings of the ones before:
 * <ol>
 * <li>the core module: the entry, the generator if it is contributed as an {@link ISCTGenerator}, and
 * defaults (the generic type system, the runtime encoding, the base type system access linked to the
 * generator's);</li>
 * <li>the generator module of the entry element's domain ({@link #getDomainGeneratorModule}), if it is
 * no {@link IGeneratorEntryModuleExtension};</li>
 * <li>the generator's module, if it is contributed as an {@link IGeneratorModule};</li>
 * <li>the domain's module if it is an {@link IGeneratorEntryModuleExtension};</li>
 * <li>the module of the host ({@link #getContextModule()}), e.g. SCC's base directory.</li>
 * </ol>
 * The entry's {@link IGeneratorEntryExecutor} comes from the injector: the bound one, else the one for
 * the bound {@link IExecutionFlowGenerator} or {@link ISGraphGenerator}.
 */
public class GeneratorExecutorLookup {

	public static final String PLUGIN_ID = "com.syvilia.sct.generator.core";

	/** The feature of the domains' generator modules. */
	public static final String GENERATOR_FEATURE = "com.syvilia.sct.generator";

	/**
	 * Generates every entry of the model, also after one failed.
	 * 
	 * @return OK, or an error with a child status for each entry; its message is the first error's
	 */
	public IStatus execute(GeneratorModel model) {
		GeneratorDescriptor generator = GeneratorRegistry.getGenerator(model.getGeneratorId());
		// With an unknown generator no entry is run, and the result has no children.
		if (generator == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Unknown generator '" + model.getGeneratorId() + "'.");
		}
		List<IStatus> statuses = new ArrayList<>();
		for (GeneratorEntry entry : model.getEntries()) {
			// Each entry's failure comes back as a status rather than an exception, so the
			// remaining entries still run.
			statuses.add(execute(generator, entry));
		}
		String message = "Generated " + statuses.size() + " entries with " + generator.getId() + ".";
		for (IStatus status : statuses) {
			if (status.getSeverity() == IStatus.ERROR) {
				message = status.getMessage();
				break;
			}
		}
		// MultiStatus takes the highest severity of its children, so the result is an error if any
		// entry failed, despite the OK given here.
		return new MultiStatus(PLUGIN_ID, IStatus.OK, statuses.toArray(new IStatus[0]), message, null);
	}

	protected IStatus execute(GeneratorDescriptor generator, GeneratorEntry entry) {
		try {
			// A generator without a content type accepts any entry. The comparison ignores case,
			// e.g. "STATECHART" matches "statechart".
			if (generator.getContentType() != null && !generator.getContentType().equalsIgnoreCase(entry.getContentType())) {
				return new Status(IStatus.ERROR, PLUGIN_ID, "The generator " + generator.getId() + " generates " + generator.getContentType()
						+ " entries, not " + entry.getContentType() + ".");
			}
			// The injector is created per entry, so no instance it creates is shared between
			// entries.
			Injector injector = Guice.createInjector(createModule(generator, entry));
			return getExecutor(injector, generator).execute(entry);
		} catch (Exception e) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Generating '" + getName(entry) + "' failed: " + getMessage(e), e);
		}
	}

	protected Module createModule(GeneratorDescriptor generator, GeneratorEntry entry) {
		Object instance = generator.createGenerator();
		Module domainModule = findDomainGeneratorModule(entry, generator.getId());
		Module result = getCoreModule(entry, instance);
		// Each Modules.override lets the later module replace the bindings of the earlier ones, so
		// this order decides precedence.
		if (domainModule != null && !(domainModule instanceof IGeneratorEntryModuleExtension)) {
			result = Modules.override(result).with(domainModule);
		}
		if (instance instanceof IGeneratorModule) {
			result = Modules.override(result).with(new GeneratorModuleAdapter((IGeneratorModule) instance, entry));
		} else if (!(instance instanceof ISCTGenerator)) {
			throw new IllegalStateException("The class of generator " + generator.getId() + " is no IGeneratorModule or ISCTGenerator: "
					+ instance.getClass().getName());
		}
		// An entry module extension is applied after the generator's module so that its bindings
		// win over the generator's.
		if (domainModule instanceof IGeneratorEntryModuleExtension) {
			result = Modules.override(result).with(domainModule);
		}
		Module contextModule = getContextModule();
		if (contextModule != null) {
			// The host module comes last and overrides every other binding.
			result = Modules.override(result).with(contextModule);
		}
		return result;
	}

	/**
	 * The entry, the generator contributed as a generator class, and the defaults of the bindings the
	 * generator core needs.
	 */
	protected Module getCoreModule(GeneratorEntry entry, Object generator) {
		return (Binder binder) -> {
			binder.bind(GeneratorEntry.class).toInstance(entry);
			binder.bind(ITypeSystem.class).toInstance(GenericTypeSystem.getInstance());
			binder.bind(IEncodingProvider.class).to(IEncodingProvider.Runtime.class);
			binder.bind(com.garvolio.create.base.generator.core.types.ICodegenTypeSystemAccess.class).to(ICodegenTypeSystemAccess.class);
			if (generator instanceof IExecutionFlowGenerator) {
				binder.bind(IExecutionFlowGenerator.class).toInstance((IExecutionFlowGenerator) generator);
			} else if (generator instanceof ISGraphGenerator) {
				binder.bind(ISGraphGenerator.class).toInstance((ISGraphGenerator) generator);
			}
		};
	}

	/**
	 * The bindings of the host the generation runs in; none by default.
	 */
	protected Module getContextModule() {
		return null;
	}

	/**
	 * The generator module the domain of the entry's element contributes for the generator.
	 * 
	 * @return the module, or null if the element's domain is not installed
	 * @throws IllegalArgumentException
	 *             if the domain contributes no generator module for the generator (the entry is then
	 *             generated without)
	 */
	protected Module getDomainGeneratorModule(GeneratorEntry entry, String generatorId) {
		IDomain domain = DomainRegistry.getDomain(entry.getElementRef());
		return domain == null ? null : domain.getModule(GENERATOR_FEATURE, generatorId);
	}

	private Module findDomainGeneratorModule(GeneratorEntry entry, String generatorId) {
		try {
			return getDomainGeneratorModule(entry, generatorId);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	protected IGeneratorEntryExecutor getExecutor(Injector injector, GeneratorDescriptor generator) {
		// getExistingBinding does not create just-in-time bindings, so an unbound interface gives
		// null here instead of failing. An explicit executor comes before either generator kind.
		if (injector.getExistingBinding(Key.get(IGeneratorEntryExecutor.class)) != null) {
			return injector.getInstance(IGeneratorEntryExecutor.class);
		}
		if (injector.getExistingBinding(Key.get(IExecutionFlowGenerator.class)) != null) {
			return injector.getInstance(ExecutionFlowGeneratorEntryExecutor.class);
		}
		if (injector.getExistingBinding(Key.get(ISGraphGenerator.class)) != null) {
			return injector.getInstance(SGraphGeneratorEntryExecutor.class);
		}
		throw new IllegalStateException("The generator " + generator.getId() + " binds no IExecutionFlowGenerator, ISGraphGenerator or IGeneratorEntryExecutor.");
	}

	private static String getName(GeneratorEntry entry) {
		EObject element = entry.getElementRef();
		// An unresolved element has no usable name, so the entry's content type names it.
		return element instanceof NamedElement && !element.eIsProxy() ? ((NamedElement) element).getName() : entry.getContentType();
	}

	private static String getMessage(Throwable e) {
		Throwable cause = e;
		// This walks down to the first throwable with a message. For example, a wrapper without a
		// message around a cause "disk full" gives "disk full". If no throwable has a message, the
		// innermost one's toString is used.
		while (cause.getCause() != null && cause.getMessage() == null) {
			cause = cause.getCause();
		}
		return cause.getMessage() != null ? cause.getMessage() : cause.toString();
	}
}

/*
 * Runs the statechart code generators as a headless Equinox application, driven by command-line
 * options. start parses the arguments and finds a workspace root from the base directory. It then
 * points the platform instance location there and turns the automatic build preferences off. Next
 * it registers the statechart and generator-model languages and loads the matching model files
 * into a shared resource set. Last, it runs every generator model found and waits for platform
 * jobs to finish. The resource set, the registered editing domain and foundBaseDir are the state
 * that links these steps, so the steps must keep this order.
 */
package com.syvilia.sct.generator.application;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.google.inject.util.Modules;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ExpressionsFactory;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;
import com.syvilia.sct.domain.validation.DomainValidator;
import com.syvilia.sct.generator.core.execution.GeneratorExecutorLookup;
import com.syvilia.sct.generator.core.library.ICoreLibraryConstants;
import com.syvilia.sct.generator.genmodel.SGenStandaloneSetup;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgraph.SGraphPackage;
import com.syvilia.sct.model.stext.STextRuntimeModule;
import com.syvilia.sct.model.stext.STextStandaloneSetup;
import com.syvilia.sct.model.stext.resource.StextResourceFactory;
import com.syvilia.sct.types.scoping.StatechartTypeModuleProvider;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.internal.runtime.Activator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EValidator;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryRegistryImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.gmf.runtime.emf.core.util.CrossReferenceAdapter;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.xtext.parser.IEncodingProvider;
import org.eclipse.xtext.resource.IResourceDescriptions;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.resource.impl.ResourceSetBasedResourceDescriptions;

public class GeneratorApplication implements IApplication, ICoreLibraryConstants {

	/**
	 * Id under which initResourceSet registers or reuses the transactional editing domain;
	 * overrideVariables looks the domain up again by this id, so both must agree.
	 */
	public static final String USED_TRANSACTIONAL_EDITING_DOMAIN = "com.syvilia.sct.domain";
	public static final String VM_ARG_USER_DIR = "user.dir";
	/**
	 * Both extensions count as statechart files: initSCTLanguage registers factories for each one,
	 * and registerDomainSpecificFileExtensions uses them as suffixes to pick the files whose
	 * domain is looked up.
	 */
	public static final List<String> FILE_EXTENSION_SCT = ImmutableList.of("sct", "ysc");
	public static final String FILE_EXTENSION_SGEN = "sgen";
	public static final String FILE_EXTENSION_PROJECT = "project";
	private static final String PREF_DESCRIPTION_AUTOBUILDING = "description.autobuilding";
	private static final String PREF_ORG_ECLIPSE_CORE_RESOURCES = "org.eclipse.core.resources";
	private static final String HEADER = "--------------------------------------------------------------\n"
			+ "SCC - Acme CREATE State Chart Compiler ((c) by Acme Corp)\n"
			+ "\n\t  Visit http://www.acme.example"
			+"\n--------------------------------------------------------------";
	/**
	 * Marker names that adjustToWorkspaceRoot looks for while walking up the directory tree.
	 */
	private static final String METADATA_FILE = ".metadata";
	private static final String PROJECT_FILE = ".project";
	public static final int EXIT_ERROR = -1;
	private static final Logger LOGGER = Logger.getLogger(GeneratorApplication.class);
	/**
	 * Workspace root used for generation; start fills it when a marker directory is found,
	 * otherwise getGenerationBaseDir computes and caches it on first use.
	 */
	protected String foundBaseDir = null;

	/**
	 * Stays null until initResourceSet runs, so loadIntoResourceSet and generateAll must not be
	 * called before loadModels.
	 */
	private ResourceSet resourceSet;
	/**
	 * Preference values read by disableAutobuild and written back by restoreAutobuild.
	 */
	private boolean prefAutoBuild;
	private boolean prefSctBuild;

	/**
	 * Sets up a console appender on the root logger at WARN, so the info and debug messages from
	 * LOGGER in this class are not printed unless the level is changed.
	 */
	public GeneratorApplication() {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.WARN);
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		printHeader();
		String[] sctExecutionArguments = getArguments(context);
		CommandLineOptions cmdOptions = new CommandLineOptions();
		cmdOptions.parse(sctExecutionArguments);
		// Help takes precedence over validation, so a help request with otherwise invalid
		// arguments still exits with EXIT_OK.
		if (cmdOptions.containsHelp()) {
			cmdOptions.printHelp();
			return EXIT_OK;
		} else if (!cmdOptions.isValid()) {
			LOGGER.info("EXIT, because arguments are not valid.");
			return EXIT_ERROR;
		}

		try {
			// A null result means no .metadata or .project was found above the base directory; the
			// plain base directory then becomes the instance location, and foundBaseDir stays null
			// so getGenerationBaseDir will search again.
			String workspaceRoot = adjustToWorkspaceRoot(getAbsoluteBaseDir(cmdOptions));
			if (workspaceRoot != null) {
				foundBaseDir = workspaceRoot;
			}
			else {
				workspaceRoot = getAbsoluteBaseDir(cmdOptions);
			}
			// initSCTLanguage registers the same validator again without this condition, so after
			// setup the registry holds a DomainValidator either way.
			if (Platform.getInstanceLocation().isSet()) {
				EValidator.Registry.INSTANCE.put(SGraphPackage.eINSTANCE, new DomainValidator());
			}
			// The instance location can be set only once, so this has to run before any step that
			// might fix it.
			ensureDefaultWorkspaceLocationWillBeBaseDir(workspaceRoot);
			disableAutobuild();
			initSCTLanguage(cmdOptions);
			loadModels(cmdOptions);
			generateAll(cmdOptions);
			waitForJobs();
		} catch (Throwable ex) {
			LOGGER.log(Level.ERROR, "Error", ex);
			return EXIT_ERROR;
		} finally {
			restoreAutobuild();
		}
		return EXIT_OK;
	}

	/**
	 * Generators may leave work to jobs of the platform (the FMU generator builds its unit in one);
	 * SCC ends when no job runs or waits any more.
	 */
	private void waitForJobs() throws InterruptedException {
		// Polls the job manager every 100 ms and has no upper bound, so the application stays
		// alive as long as any job keeps running or waiting.
		while (!Job.getJobManager().isIdle()) {
			Thread.sleep(100);
		}
	}

	/**
	 * In the default preference scope, saves the current workspace autobuild flag and the
	 * generator builder's generate.automatically flag, with true assumed when unset, then sets
	 * both to false and flushes; any failure is wrapped in a RuntimeException that start catches.
	 */
	private void disableAutobuild() {
		try {
			IEclipsePreferences node = DefaultScope.INSTANCE.getNode(PREF_ORG_ECLIPSE_CORE_RESOURCES);
			prefAutoBuild = node.getBoolean(PREF_DESCRIPTION_AUTOBUILDING, true);
			node.putBoolean(PREF_DESCRIPTION_AUTOBUILDING, false);
			node.flush();

			IEclipsePreferences node2 = DefaultScope.INSTANCE
					.getNode("com.syvilia.sct.generator.builder");
			prefSctBuild = node2.getBoolean("generate.automatically", true);
			node2.putBoolean("generate.automatically", false);
			node2.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the two values saved by disableAutobuild back to the same default-scope nodes and
	 * flushes them.
	 */
	private void restoreAutobuild() {
		try {
			IEclipsePreferences node = DefaultScope.INSTANCE.getNode(PREF_ORG_ECLIPSE_CORE_RESOURCES);
			node.putBoolean(PREF_DESCRIPTION_AUTOBUILDING, prefAutoBuild);
			node.flush();

			IEclipsePreferences node2 = DefaultScope.INSTANCE
					.getNode("com.syvilia.sct.generator.builder");
			node2.putBoolean("generate.automatically", prefSctBuild);
			node2.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String getAbsoluteBaseDir(CommandLineOptions cmdOptions) {
		// Resolves the base directory option against the JVM working directory; each caller
		// recomputes it rather than caching it.
		return PathUtils.getAbsolutePath(System.getProperty(VM_ARG_USER_DIR), cmdOptions.getBaseDir());
	}

	protected void printHeader() {
		System.out.println(HEADER);
	}

	protected String[] getArguments(IApplicationContext context) {
		// The platform stores the application arguments under APPLICATION_ARGS; the cast assumes a
		// String array there.
		return (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
	}

	@Override
	public void stop() {
		//Do nothing
	}

	/**
	 * Registers the generator-model language, then builds a statechart injector and maps every
	 * statechart extension to its resource service provider and to the headless resource factory,
	 * replacing any earlier entries. Contributed setup extensions run next, and the SGraph
	 * validator is registered last.
	 */
	protected void initSCTLanguage(CommandLineOptions cmdOptions) {
		new SGenStandaloneSetup().createInjectorAndDoEMFRegistration();
		// createInjector is overridden so the injector combines the runtime module with the
		// headless type module instead of the default setup.
		Injector stextInjector = new STextStandaloneSetup() {
			@Override
			public Injector createInjector() {
				com.google.inject.Module module = Modules.combine(new STextRuntimeModule(),
						new StatechartTypeModuleProvider().getModule("com.syvilia.sct.headless"));
				return Guice.createInjector(module);
			}
		}.createInjectorAndDoEMFRegistration();
		for (String ext : FILE_EXTENSION_SCT) {
			IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put(ext, stextInjector.getInstance(IResourceServiceProvider.class));
			ResourceFactoryRegistryImpl.INSTANCE.getExtensionToFactoryMap().put(ext, new HeadlessStextResourceFactory());
		}

		for (GeneratorApplicationExtension setupExtension : getSetupExtensions()) {
			setupExtension.doSetup();
		}
		EValidator.Registry.INSTANCE.put(SGraphPackage.eINSTANCE, new DomainValidator());
	}
	
	/**
	 * Creates new instances from the extension registry on every call, so the objects queried for
	 * file extensions in loadModels are not the ones whose doSetup ran. Contributions that fail
	 * with CoreException are printed and skipped.
	 */
	protected List<GeneratorApplicationExtension> getSetupExtensions() {
		List<GeneratorApplicationExtension> setupExtensions = Lists.newArrayList();
		for (IConfigurationElement iConfigurationElement : Platform.getExtensionRegistry().getConfigurationElementsFor("com.syvilia.sct.generator.application.extension")) {
			try {
				setupExtensions.add((GeneratorApplicationExtension)(iConfigurationElement.createExecutableExtension("setupExtension")));
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return setupExtensions;
	}

	/**
	 * Imports the projects below the base directory, then searches downward for files with a base
	 * extension and registers domain extensions before loading them. With no contributed
	 * extensions the search set is {sgen, sct, ysc}.
	 */
	protected void loadModels(CommandLineOptions options) {
		String absoluteBaseDir = getAbsoluteBaseDir(options);
		System.out.println("Loading models from: " + absoluteBaseDir);
		new ProjectImporter().importProjects(absoluteBaseDir);
		String[] modelPaths = options.getModelPaths();
		Set<String> baseFileExtensions = Sets.newHashSet(FILE_EXTENSION_SGEN);
		baseFileExtensions.addAll(FILE_EXTENSION_SCT);
		baseFileExtensions.addAll(getSetupExtensionFileExtensions());
		List<String> modelsToLoad = new FileFinder().findFilesDownwards(absoluteBaseDir, modelPaths, baseFileExtensions);
		System.out.println(modelsToLoad.size() + " base model(s) loaded. " + baseFileExtensions);
		// The returned set is not used here; the call only has to finish before initResourceSet so
		// the domain factories are already registered when loading starts.
		registerDomainSpecificFileExtensions(modelsToLoad);
		initResourceSet(modelsToLoad);
	}


	/**
	 * Collects one extension per contributed setup extension; duplicates collapse in the set.
	 */
	protected Collection<? extends String> getSetupExtensionFileExtensions() {
		Set<String> fileExtensions = Sets.newHashSet();
		for(GeneratorApplicationExtension setupExtension : getSetupExtensions()) {
			fileExtensions.add(setupExtension.getFileExtension());
		}
		return fileExtensions;
	}

	/**
	 * Only statechart files are inspected, and each domain id is handled once: two .sct files of
	 * the same domain cause one lookup. Any IllegalArgumentException ends the whole loop, and the
	 * extensions gathered so far are returned.
	 */
	protected Set<String> registerDomainSpecificFileExtensions(List<String> absoluteFiles) {
		Set<String> domainSpecificFileExtensions = Sets.newHashSet();
		Set<String> alreadyProcessedDomain = Sets.newHashSet();
		try {
			for (String baseFile : absoluteFiles) {
				// endsWith compares the bare suffix without a dot, so the test is on the end of
				// the path string only.
				if(FILE_EXTENSION_SCT.stream().anyMatch(entry -> baseFile.endsWith(entry))){
					String determineDomainID = DomainRegistry.determineDomainID(URI.createFileURI(baseFile));
					if(alreadyProcessedDomain.contains(determineDomainID)){
						continue;
					}
					Injector domainResourceInjector = DomainRegistry
							.getDomain(determineDomainID)
							.getInjector(
									"com.syvilia.sct.resource",
									"com.syvilia.sct.headless");
					Key<List<String>> key = Key.get(
							new TypeLiteral<List<String>>() {
							}, Names.named("com.syvilia.sct.resource.file.ext"));
					// The extension list is read only when the domain's headless resource injector
					// has a binding for this named key, so domains without one add nothing.
					if (domainResourceInjector.getExistingBinding(key) != null) {
						List<String> domainSpecificFileExt = domainResourceInjector.getInstance(key);
						for (String domainSpecificFileExtension : domainSpecificFileExt) {
							registerResourceFactories(domainResourceInjector,
									domainSpecificFileExtension);
							domainSpecificFileExtensions.add(domainSpecificFileExtension);
						}
					}
					alreadyProcessedDomain.add(determineDomainID);
				}
			}
		} catch (IllegalArgumentException e) {
			// do nothing;
		}
		return domainSpecificFileExtensions;
	}

	/**
	 * Each registration happens only when the injector binds that type, and each replaces any
	 * existing entry for the extension in the global registry.
	 */
	protected void registerResourceFactories(Injector domainResourceInjector,
			String domainSpecificFileExtension) {
		if (domainResourceInjector.getExistingBinding(Key
				.get(IResourceServiceProvider.class)) != null) {
			IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put(
					domainSpecificFileExtension,
					domainResourceInjector
							.getInstance(IResourceServiceProvider.class));
		}
		if (domainResourceInjector.getExistingBinding(Key
				.get(Resource.Factory.class)) != null) {
			ResourceFactoryRegistryImpl.INSTANCE
					.getExtensionToFactoryMap()
					.put(domainSpecificFileExtension,
							domainResourceInjector
									.getInstance(Resource.Factory.class));
		}
	}

	protected void initResourceSet(List<String> absoluteFiles) {
	
		TransactionalEditingDomain editingDomain = TransactionalEditingDomain.Registry.INSTANCE
				.getEditingDomain(USED_TRANSACTIONAL_EDITING_DOMAIN);
	
		// With no registered domain, a new one is created over a fresh resource set and registered
		// under the id, so later lookups by overrideVariables find it; otherwise the domain's
		// resource set is reused.
		if (editingDomain == null) {
			resourceSet = new ResourceSetImpl();
			editingDomain = TransactionalEditingDomain.Factory.INSTANCE
					.createEditingDomain(resourceSet);
			editingDomain.setID(USED_TRANSACTIONAL_EDITING_DOMAIN);
			TransactionalEditingDomain.Registry.INSTANCE.add(USED_TRANSACTIONAL_EDITING_DOMAIN, editingDomain);
		} else {
			resourceSet = editingDomain.getResourceSet();
		}
		// replace cross reference adapter with the non resolving one
		replaceCrossReferenceAdapterWithNonResolvingAdapter(editingDomain);
		// load models
		for (String absoluteFile : absoluteFiles) {
			loadIntoResourceSet(absoluteFile);
		}
	}

	/**
	 * Does nothing when the resource set carries no CrossReferenceAdapter. Otherwise the adapter
	 * is detached and removed before the new one, built with false, is added.
	 */
	protected void replaceCrossReferenceAdapterWithNonResolvingAdapter(TransactionalEditingDomain domain) {
		CrossReferenceAdapter adapter = getCrossReferenceAdapter(domain);
		if (adapter != null) {
			adapter.unsetTarget(domain.getResourceSet());
			domain.getResourceSet().eAdapters().remove(adapter);
			domain.getResourceSet().eAdapters().add(new CrossReferenceAdapter(false));
		}
	}

	/**
	 * Returns the first CrossReferenceAdapter attached to the domain's resource set, or null if
	 * there is none.
	 */
	protected CrossReferenceAdapter getCrossReferenceAdapter(TransactionalEditingDomain domain) {
		EList<Adapter> eAdapters = domain.getResourceSet().eAdapters();
		for (Adapter adapter : eAdapters) {
			if (adapter instanceof CrossReferenceAdapter) {
				return (CrossReferenceAdapter) adapter;
			}
		}
		return null;
	}

	protected void ensureDefaultWorkspaceLocationWillBeBaseDir(String absoluteBaseDir) {
		Location instanceLocation = Activator.getDefault().getInstanceLocation();
		try {
			if (instanceLocation != null) {
				// The second argument false means the location is set without a lock file.
				instanceLocation.set(new URL("file:" + absoluteBaseDir), false);
			}
		} catch (IllegalStateException e) {
			throw new RuntimeException(
					"The instance location was already been set : " + String.valueOf(instanceLocation.getURL()));
		} catch (Exception e) {
			throw new RuntimeException("Error during workspace setup", e);
		}
	}

	protected Resource loadIntoResourceSet(String filePath) {
		Resource resource = null;
		try {
			// Passing true makes EMF load the file at once; any load failure is printed to stderr
			// and the method returns null.
			resource = resourceSet.getResource(URI.createFileURI(filePath), true);
		} catch (Exception e) {
			System.err.println("Error loading resource '" + filePath + "': " + e.getMessage());
		}
		if (resource != null) {
			LOGGER.debug("Loaded resource " + resource.getURI());
		} else {
			LOGGER.debug("Resource not found " + filePath);
		}
		return resource;
	}

	/**
	 * Only resources whose first root object is a GeneratorModel count. Every model runs even if
	 * an earlier one fails: if the second and third of three models fail, both are tried and the
	 * second one's exception is thrown at the end.
	 */
	protected void generateAll(CommandLineOptions options) {
		EList<Resource> resources = resourceSet.getResources();
		List<GeneratorModel> genModels = Lists.newArrayList();
		for (Resource resource : resources) {
			EList<EObject> contents = resource.getContents();
			if (contents.size() > 0) {
				EObject content = contents.get(0);
				if (content instanceof GeneratorModel) {
					genModels.add((GeneratorModel) content);
				}
			}
		}
		// Resolved once before the loop, so every generator model writes relative to the same base
		// directory.
		String generationBaseDir = getGenerationBaseDir(options, genModels);
		List<RuntimeException> exceptions = Lists.newArrayList();
		for (GeneratorModel generatorModel : genModels) {
			try {
				processGenModel(options, generationBaseDir, generatorModel);
			}
			catch(RuntimeException e) {
				exceptions.add(e);
			}
		}
		if(exceptions.size() > 0) {
			throw exceptions.get(0);
		}
	}
	
	/**
	 * Validation runs on the model as loaded, before command-line values replace property values;
	 * entry references are checked next, and only then does the generator run. Any failure is
	 * rethrown with the resource URI attached.
	 */
	protected void processGenModel(final CommandLineOptions options, String generationBaseDir,final GeneratorModel generatorModel) {
			try {
				validateGenmodel(generatorModel);
				overrideVariables(generatorModel, options);
				validateEntries(generatorModel);
				execGenerator(options, generatorModel, generationBaseDir);
			} catch (Exception e) {
				throw new RuntimeException("Error during gen model execution (uri "+generatorModel.eResource().getURI()+")", e);
			}
	}

	/**
	 * Parse errors on the resource are checked first and the first one's message is thrown; then
	 * Diagnostician results are scanned and the first child with ERROR severity is thrown.
	 * Warnings pass.
	 */
	protected void validateGenmodel(GeneratorModel generatorModel) {
		if (generatorModel.eResource().getErrors().size() > 0) {
			throw new IllegalSctHeadlessArgumentException(
					generatorModel.eResource().getErrors().get(0).getMessage());
		}
		Diagnostic diagnosticChain = Diagnostician.INSTANCE.validate(generatorModel);
		List<Diagnostic> diagnostics = diagnosticChain.getChildren();
		for (Diagnostic diagnostic : diagnostics) {
			if (diagnostic.getSeverity() == Diagnostic.ERROR) {
				throw new IllegalSctHeadlessArgumentException(
						diagnostic.getMessage());
			}
		}
	}

	
  /**
   * For each property whose name is a key in the variables map, the value string becomes a typed
   * literal that replaces the property's initial value. Matched names are removed from the map, so
   * the keys left over are the ones no property used.
   */
  protected void overrideVariables(GeneratorModel generatorModel, CommandLineOptions options) {
    Map<String, String> variables = options.getVariables();
    EList<Property> properties = generatorModel.getProperties();
    for (Property propertyDefinition : properties) {
      String overrideValue = variables.get(propertyDefinition.getName());
      if(overrideValue != null) {
        Literal literal = createLiteral(propertyDefinition.getType(), overrideValue);
        PrimitiveValueExpression valueExp = ExpressionsFactory.eINSTANCE.createPrimitiveValueExpression();
        valueExp.setValue(literal);
        TransactionalEditingDomain domain = TransactionalEditingDomain.Registry.INSTANCE
            .getEditingDomain(USED_TRANSACTIONAL_EDITING_DOMAIN);
        // Running the change through the domain's command stack puts it inside that domain's write
        // transaction.
        SetCommand command = new SetCommand(domain, propertyDefinition, TypesPackage.Literals.PROPERTY__INITIAL_VALUE, valueExp);
        domain.getCommandStack().execute(command);
        variables.remove(propertyDefinition.getName());
      }
    }
    if(variables.size() > 0) {
      // Only the first leftover name is logged, even when several variables matched no property.
      LOGGER.warn("Ignoring variable "+variables.keySet().iterator().next());
    }
  }
  
  /**
   * Picks the literal by the type's name. Examples: boolean "yes" gives false, since
   * Boolean.valueOf accepts only "true" in any case; string "\"out\"" gives out, with every quote
   * removed, inner ones too; integer "1.5" throws NumberFormatException. Any other type name
   * throws IllegalArgumentException, which processGenModel wraps.
   */
  protected Literal createLiteral(Type type, String value) {
    switch (type.getName()) {
      case "boolean":
        BoolLiteral boolLiteral = ExpressionsFactory.eINSTANCE.createBoolLiteral();
        boolLiteral.setValue(Boolean.valueOf(value));
        return boolLiteral;
      case "string":
        StringLiteral stringLiteral = ExpressionsFactory.eINSTANCE.createStringLiteral();
        stringLiteral.setValue(value.replaceAll("\"", "").replaceAll("'", ""));
        return stringLiteral;
      case "integer":
        IntLiteral intLiteral = ExpressionsFactory.eINSTANCE.createIntLiteral();
        intLiteral.setValue(Integer.parseInt(value));
        return intLiteral;
      case "real":
        DoubleLiteral doubleLiteral = ExpressionsFactory.eINSTANCE.createDoubleLiteral();
        doubleLiteral.setValue(Double.parseDouble(value));
        return doubleLiteral;
    }
    throw new IllegalArgumentException("Unknown type "+type.getName());
  }

	protected void execGenerator(CommandLineOptions options, GeneratorModel generatorModel, String generationBaseDir)
			throws Exception {
		// The lookup is given two modules: the headless context module with the generation base
		// directory, and the generator module of the domain that owns each entry's element.
		GeneratorExecutorLookup genExecutorLookup = new GeneratorExecutorLookup() {
			@Override
			protected com.google.inject.Module getContextModule() {
				return getHeadlessGeneratorModule(generationBaseDir);
			}

			@Override
			protected com.google.inject.Module getDomainGeneratorModule(GeneratorEntry entry, String generatorId) {
				return DomainRegistry.getDomain(entry.getElementRef()).getModule(
						"com.syvilia.sct.generator", generatorId, "com.syvilia.sct.headless");
			}
		};
		IStatus status = genExecutorLookup.execute(generatorModel);
		// Only ERROR severity stops the run; warnings and infos are accepted.
		if (IStatus.ERROR == status.getSeverity()) {
			throw new Exception(status.getMessage());
		}
	}

	/**
	 * Binds the named absolute base directory for file system access, resolves resource
	 * descriptions from the resource set, and uses the runtime encoding provider.
	 */
	protected com.google.inject.Module getHeadlessGeneratorModule(String generationBaseDir) {
		return new com.google.inject.Module() {
			@Override
			public void configure(Binder binder) {
				binder.bind(String.class).annotatedWith(Names.named("filesystemAccess.absolute.baseDir"))
						.toInstance(generationBaseDir);
				binder.bind(IResourceDescriptions.class).to(ResourceSetBasedResourceDescriptions.class);
				binder.bind(IEncodingProvider.class).to(IEncodingProvider.Runtime.class);
			}
		};
	}

	/**
	 * Returns foundBaseDir when start already found it. Otherwise it tries the marker search, then
	 * the target project names, then the plain base directory, and caches the result for later
	 * calls.
	 */
	protected String getGenerationBaseDir(CommandLineOptions options, List<GeneratorModel> genModels) {
		String absoluteBaseDir = getAbsoluteBaseDir(options);
		if (foundBaseDir == null) {
			String workspaceRoot = adjustToWorkspaceRoot(absoluteBaseDir);
			if (workspaceRoot == null) {
				System.out.println("Could not find .project or .metadata files!");
				System.out.println("Trying to locate the workspace via target project names...");
				workspaceRoot = findWorkspaceByProjectNames(absoluteBaseDir, genModels);
				if (workspaceRoot == null) {
					System.out.println("Could not locate projects! Falling back to current working directory.");
					workspaceRoot = absoluteBaseDir;
				}
			}
			foundBaseDir = workspaceRoot;
			System.out.println("Using baseDir: " + foundBaseDir);
		}
		return foundBaseDir;
	}

	/**
	 * Walks up from the path until a directory contains .metadata or .project, or the root is
	 * reached. A .metadata directory is itself the root; a .project marks a project, so its parent
	 * is returned. Example: /ws/proj/model with /ws/proj/.project gives /ws. If both markers sit
	 * in one directory, .metadata wins; null means neither was found.
	 */
	protected String adjustToWorkspaceRoot(String absolutePath) {
		Path currentDir = Paths.get(absolutePath);
		File projectFile = currentDir.resolve(PROJECT_FILE).toFile();
		File metadataFile = currentDir.resolve(METADATA_FILE).toFile();
		while (!metadataFile.exists() && !projectFile.exists() && currentDir.toFile().getParentFile() != null) {
			currentDir = currentDir.toFile().getParentFile().toPath();
			projectFile = currentDir.resolve(PROJECT_FILE).toFile();
			metadataFile = currentDir.resolve(METADATA_FILE).toFile();
		}
		if (metadataFile.exists()) {
			LOGGER.debug("Found '" + METADATA_FILE + "'");
			return currentDir.toFile().getAbsolutePath();
		} else if (projectFile.exists()) {
			LOGGER.debug("Found '" + PROJECT_FILE + "'");
			return currentDir.toFile().getParentFile().getAbsolutePath();
		}
		return null;
	}

	/**
	 * Collects the Outlet targetProject of every entry, then checks ancestors starting at the
	 * parent of the path, not the path itself. It returns the first one that has a child named
	 * after every project. Example: targets {a, b} and path /x/ws/a/m; /x/ws/a lacks both, /x/ws
	 * has both, so /x/ws is returned. With no entries the set is empty and the first parent
	 * matches at once.
	 */
	protected String findWorkspaceByProjectNames(String absolutePath, List<GeneratorModel> genModels) {
		Set<String> projectNames = new HashSet<String>(genModels.size());
		for (GeneratorModel genModel : genModels) {
			for (GeneratorEntry entry : genModel.getEntries()) {
				String targetProject = entry.getFeatureParameterValue("Outlet", "targetProject").getStringValue();
				projectNames.add(targetProject);
			}
		}
		Path currentDir = Paths.get(absolutePath);
		List<String> foundProjects = new ArrayList<String>();
		while (currentDir.toFile().getParentFile() != null) {
			currentDir = currentDir.toFile().getParentFile().toPath();
			for (String projectName : projectNames) {
				if (currentDir.resolve(projectName).toFile().exists()) {
					foundProjects.add(projectName);
				}
			}
			if (foundProjects.size() == projectNames.size()) {
				String workspacePath = currentDir.toFile().getAbsolutePath();
				return workspacePath;
			}
			// Cleared at each level so the count reflects only the directory just checked.
			foundProjects.clear();
		}
		return null;
	}

	/**
	 * Each entry needs an element reference that is resolved, meaning it is in a resource and is
	 * not a proxy; the first entry that fails stops the whole model.
	 */
	private void validateEntries(GeneratorModel generatorModel) throws Exception {
		for (GeneratorEntry generatorEntry : generatorModel.getEntries()) {
			EObject elementRef = generatorEntry.getElementRef();
			if (elementRef == null) {
				throw new IllegalSctHeadlessArgumentException("Element ref missing [" + EcoreUtil.getURI(generatorEntry) + "]");
			}
			if (elementRef.eResource() == null || elementRef.eIsProxy()) {
				throw new IllegalSctHeadlessArgumentException("skipped gen model because of invalid element ref [ref :" + EcoreUtil.getURI(elementRef).toString() + "]");
			}
		}
	}

	protected String getReadableCount(List<GeneratorModel> genModels, int generating) {
		// For generating 2 and five models this gives "(2 of 5)".
		return "(" + generating + " of " + genModels.size() + ")";
	}
	
	/**
	 * Registered in initSCTLanguage for each statechart extension, so statechart files load with
	 * the domain's headless injector.
	 */
	protected static class HeadlessStextResourceFactory extends StextResourceFactory {
		
		/**
		 * Uses the headless resource injector of the domain.
		 */
		@Override
		protected Injector getInjector(IDomain domain) {
			return domain.getInjector("com.syvilia.sct.resource","com.syvilia.sct.headless");
		}
	}
	/**
	 * Signals an invalid generator model or entry; thrown inside processGenModel, it reaches
	 * generateAll wrapped in a RuntimeException.
	 */
	protected static class IllegalSctHeadlessArgumentException extends IllegalArgumentException {
		private static final long serialVersionUID = 1L;

		IllegalSctHeadlessArgumentException(String s) {
			super(s);
		}
	}

}

/*
 * Prepares a CDT managed-build C project, found through a generator entry's target project name,
 * so that it links into a shared library and then packages an FMU, and runs that build.
 * configureBuild first excludes the fmi folder from the default configuration, sets that
 * configuration's artefact type, post-build step, extension and tools, and saves the build info;
 * only then does it add the two SDK include paths to every configuration's gcc language setting.
 * The platform is always chosen by substrings of the lowercased toolchain name. runBuild later
 * builds the active configuration in a background job.
 */
package com.syvilia.sct.fmi.generator.fmu.util;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CIncludePathEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;

public class BuildUtil {
	
	/**
	 * Turns a generator entry into its target project name, which project() resolves in the
	 * workspace.
	 */
	@Inject
	@Extension
	private ICoreLibraryHelper _iCoreLibraryHelper;
	
	/**
	 * The folder that is excluded from compilation; its two subfolders below are reached through
	 * include paths instead.
	 */
	protected static final String SDK_FOLDER = "fmi";
	protected static final String SDK_MODELS_FOLDER = "fmi/fmusdk";
	protected static final String SDK_SHARED_FOLDER = "fmi/standard";
	
	/**
	 * ${ProjName} is expanded by CDT per project, so for a project named Foo this becomes
	 * /Foo/fmi/fmusdk.
	 */
	protected static final String MODEL_INCLUDE_PATH = "/${ProjName}/" + SDK_MODELS_FOLDER;
	protected static final String SHARED_INCLUDE_PATH = "/${ProjName}/" + SDK_SHARED_FOLDER;
	
	/**
	 * Order matters: excludeFromBuild saves the managed build info before setIncludePaths writes
	 * the project description.
	 */
	public void configureBuild(GeneratorEntry it) {
		excludeFromBuild(it);
		setIncludePaths(it);
	}
	
	/**
	 * Changes only the configuration passed in; excludeFromBuild calls this before saving, so
	 * nothing here persists on its own.
	 */
	protected void updateBuildSteps(GeneratorEntry it, IConfiguration config) {
		try {
			/* 
			 * This defines the actual build step 
			 * for OSs the specifics here
			 */
			config.setBuildArtefactType("org.eclipse.cdt.build.core.buildArtefactType.sharedLib");
			
			// Runs the makefile's fmu target after the shared library is linked.
			String postbuildStep = "$(MAKE) fmu";
			config.setPostbuildStep(postbuildStep);
			
			// Setting the file extension.
			if (config.getToolChain().getName().toLowerCase().contains("macos")) config.setArtifactExtension("dylib");
			else if (config.getToolChain().getName().toLowerCase().contains("cygwin") || config.getToolChain().getName().toLowerCase().contains("mingw")) config.setArtifactExtension("dll");
			else config.setArtifactExtension("so");
			
			// Clears the output prefix on every tool whose name contains "linker", so the artefact
			// file name has no prefix before the project name.
			Consumer<ITool> clearOutputPrefixes  = t -> Arrays.asList(t.getOutputTypes()).forEach(e -> e.setOutputPrefix(""));
			Arrays.asList(config.getTools()).stream()
				.filter(it2 -> it2.getName().toLowerCase().contains("linker"))
				.forEach(clearOutputPrefixes);
			
			if(!isWindows(config)) {
				// The option value setter throws a checked exception, which the lambda cannot
				// declare, hence sneakyThrow.
				Consumer<ITool> disableNodefLibs = t -> Arrays.asList(t.getOptions()).stream()
					.filter(it2 -> it2.getId().contains("nodeflibs"))
					.forEach(e -> { try { e.setValue(false); } catch (Throwable _e) { throw Exceptions.sneakyThrow(_e); } });
				Arrays.asList(config.getTools()).stream()
					.filter(it2 -> it2.getName().toLowerCase().contains("linker"))
					.forEach(disableNodefLibs);
			}
			
			
			/*
			 * For future references, here you can also add flags for
			 * the gcc call on linux to work properly
			 */
			if (isLinux(config)) {
				// Shared libraries need position-independent code, so compiler tools on Linux
				// toolchains get -fPIC.
				Consumer<ITool> setGcc = t -> t.setToolCommand("gcc -fPIC");
				Arrays.asList(config.getTools()).stream()
					.filter(it2 -> it2.getName().toLowerCase().contains("compiler"))
					.forEach(setGcc);
			}
		} catch (Throwable _e) {
			// Rethrows any failure unchanged and unchecked.
			throw Exceptions.sneakyThrow(_e);
		}
	}
		
	/**
	 * Uses the same mapping as updateBuildSteps: "macos" gives dylib, "cygwin" or "mingw" gives
	 * dll, anything else gives so. macos is tested first, so a name containing both "macos" and
	 * "mingw" yields dylib. Example: "MinGW GCC" lowercases to "mingw gcc" and returns dll.
	 */
	public String sharedLibraryExtension(IConfiguration it) {
		String result = null;
		String toolchainName = it.getToolChain().getName().toLowerCase();
		
		String _switchResult = null;
		boolean _matched = false;
		boolean _contains = toolchainName.contains("macos");
		if (_contains) {
			_matched=true;
			_switchResult = "dylib";
		}
		// _matched carries the result across the checks; cygwin and mingw share the single dll
		// branch.
		if (!_matched) {
			boolean _contains_1 = toolchainName.contains("cygwin");
			if (_contains_1) {
				_matched=true;
			}
			if (!_matched) {
				boolean _contains_2 = toolchainName.contains("mingw");
				if (_contains_2) {
					_matched=true;
				}
			}
			if (_matched) {
				_switchResult = "dll";
			}
		}
		if (!_matched) {
			_switchResult = "so";
		}
		result = _switchResult;
	
		return result;
	}
	
	/*
	 * The architecture is inferred from the toolchain name,
	 * either mac, linux or Windows
	 */
	public String architecture(IConfiguration it) {
		// Same order as sharedLibraryExtension. Any toolchain without "macos", "cygwin" or "mingw"
		// falls back to linux64, even if it does not contain "linux".
		String result = null;
		String toolchainName = it.getToolChain().getName().toLowerCase();
		
		String _switchResult = null;
		boolean _matched = false;
		boolean _contains = toolchainName.contains("macos");
		if (_contains) {
			_matched=true;
			_switchResult = "darwin64";
		}
		if (!_matched) {
			boolean _contains_1 = toolchainName.contains("cygwin");
			if (_contains_1) {
				_matched=true;
			}
			if (!_matched) {
				boolean _contains_2 = toolchainName.contains("mingw");
				if (_contains_2) {
					_matched=true;
				}
			}
			if (_matched) {
				_switchResult = "win64";
			}
		}
		if (!_matched) {
			_switchResult = "linux64";
		}
		result = _switchResult;
	
		return result;
	}
	
	/**
	 * A toolchain matching none of the three predicates makes all of them return false, while the
	 * two mappers above still return so and linux64.
	 */
	public boolean isWindows(IConfiguration it) {
		if (it.getToolChain().getName().toLowerCase().contains("cygwin") || it.getToolChain().getName().toLowerCase().contains("mingw")) return true;
		return false;
	}
	
	public boolean isLinux(IConfiguration it) {
		if(it.getToolChain().getName().toLowerCase().contains("linux")) return true;
		return false;
	}
	
	public boolean isMac(IConfiguration it) {
		if(it.getToolChain().getName().toLowerCase().contains("macos")) return true;
		return false;
	}
	
	/**
	 * Returns the result of saving the build info; any exception is rethrown unchecked.
	 */
	protected boolean excludeFromBuild(GeneratorEntry it) {
		try {
			boolean result = false;
			boolean doExclude = true;
			boolean isFolder = true;
			IConfiguration activeConfig = this.buildInfo(it).getDefaultConfiguration();
			ICSourceEntry[] sourceEntries = activeConfig.getSourceEntries();
			Path path = new Path(SDK_FOLDER);
			
			// setExcluded returns a new array, so it must be stored back on the configuration to
			// take effect.
			sourceEntries = CDataUtil.setExcluded(path, isFolder, doExclude, sourceEntries);
			activeConfig.setSourceEntries(sourceEntries);
			updateBuildSteps(it, activeConfig);		
			// buildInfo is looked up again here, not reused from the first call.
			this.buildInfo(it).setDefaultConfiguration(activeConfig);
			// The true flag forces the save; the return value reports whether it succeeded.
			result = ManagedBuildManager.saveBuildInfo(this.project(it), true);
			return result;
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}
	
	/**
	 * Looked up on each call from the project, never cached.
	 */
	public IManagedBuildInfo buildInfo(GeneratorEntry it) {
		return ManagedBuildManager.getBuildInfo(project(it));
	}
	
	protected IProject project(GeneratorEntry it) {
		// Gives a workspace handle by name; the handle is returned whether or not such a project
		// exists.
		return (ResourcesPlugin.getWorkspace().getRoot().getProject(_iCoreLibraryHelper.getTargetProjectValue(it).getStringValue()));
	}
	
	protected void setIncludePaths(GeneratorEntry it) {
		try {
			ArrayList<CIncludePathEntry> sdkIncludePaths = this.getSdkIncludePaths();
			// The true flag requests a writable description; edits apply only when it is set back
			// on the project.
			ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(this.project(it), true);
			ICConfigurationDescription[] _configDecriptions = projectDescription.getConfigurations();
			for (ICConfigurationDescription configDescription : _configDecriptions) {
				ICLanguageSetting[] _languageSettings = configDescription.getRootFolderDescription().getLanguageSettings();
				for (ICLanguageSetting setting : _languageSettings) {
					// Only settings with this language id receive the SDK paths; other languages
					// are left unchanged.
					boolean _equals = "org.eclipse.cdt.core.gcc".equals(setting.getLanguageId());
					if (_equals) {
						ArrayList<ICLanguageSettingEntry> includes = new ArrayList<ICLanguageSettingEntry>();
						// Kind 1 is ICSettingEntry.INCLUDE_PATH, the same kind written back below.
						includes.addAll(setting.getSettingEntriesList(1));
						
						// Skips entries already present by equality, so running the configuration
						// twice does not duplicate the paths.
						Consumer<CIncludePathEntry> addMissing = e -> {
							boolean _contains = includes.contains(e);
							boolean _not = (!_contains);
							if (_not) {
								includes.add(e);
							}
						};
						sdkIncludePaths.forEach(addMissing);
						setting.setSettingEntries(1, includes);
					}
				
				}
				// Inside the configuration loop, so the same description is written back once per
				// configuration.
				CoreModel.getDefault().setProjectDescription(this.project(it), projectDescription);			
			};
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}
	
	/**
	 * Returns the models path first and the shared path second, both as workspace paths.
	 */
	protected ArrayList<CIncludePathEntry> getSdkIncludePaths() {
		ArrayList<CIncludePathEntry> result = null;
		
		ArrayList<CIncludePathEntry> includePathEntries = CollectionLiterals.<CIncludePathEntry>newArrayList();
		ArrayList<String> pathStrings = CollectionLiterals.<String>newArrayList(MODEL_INCLUDE_PATH, SHARED_INCLUDE_PATH);
		for (String includePathEntry : pathStrings) {
			CIncludePathEntry _cIncludePathEntry = new CIncludePathEntry(includePathEntry, 
				ICSettingEntry.VALUE_WORKSPACE_PATH);
			includePathEntries.add(_cIncludePathEntry);
		}
		result = includePathEntries;
		return result;
	}
	
	/**
	 * Returns at once; the build runs later, and a CoreException from it is wrapped in a
	 * RuntimeException.
	 */
	public void runBuild(final GeneratorEntry it) {
		final Job job = new Job("Building Functional Mockup Unit...") {
			protected IStatus run(final IProgressMonitor monitor) {
				IStatus _xtrycatchfinallyexpression = null;
				try {
					IStatus _xblockexpression = null;
					{
						// Only the active build configuration is built, incrementally.
						ArrayList<IBuildConfiguration> configs = CollectionLiterals.<IBuildConfiguration>newArrayList(BuildUtil.this.project(it).getActiveBuildConfig());
						ResourcesPlugin.getWorkspace().build(((IBuildConfiguration[])Conversions.unwrapArray(configs, IBuildConfiguration.class)), 
							IncrementalProjectBuilder.INCREMENTAL_BUILD, true, monitor);
						// Refreshes so that files written by the build, such as the packaged FMU,
						// become visible in the workspace.
						BuildUtil.this.project(it).refreshLocal(IResource.DEPTH_INFINITE, monitor);
						_xblockexpression = Status.OK_STATUS;
					}
					_xtrycatchfinallyexpression = _xblockexpression;
				} catch (final Throwable _t) {
					if (_t instanceof CoreException) {
						final CoreException e = (CoreException)_t;
						throw new RuntimeException(e);
					} else {
						throw Exceptions.sneakyThrow(_t);
					}
				}
				return _xtrycatchfinallyexpression;
			}
		};
		// A system job is not shown in the progress views by default.
		job.setSystem(true);
		job.schedule();
	}
}

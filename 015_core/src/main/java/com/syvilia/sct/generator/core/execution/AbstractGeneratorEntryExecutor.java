package com.syvilia.sct.generator.core.execution;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.syvilia.base.base.NamedElement;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.core.filesystem.OutputConfigProvider;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.xtext.generator.OutputConfiguration;

/**
 * Generates an entry: checks that its element is resolved and valid (unless the generator binds
 * {@value #SKIP_VALIDATION} to true), sets up the file system access with the entry's outlets and hands
 * the element on to {@link #generate(GeneratorEntry, ISCTFileSystemAccess)}.
 */
public abstract class AbstractGeneratorEntryExecutor implements IGeneratorEntryExecutor {

	public static final String SKIP_VALIDATION = "skipValidation";

	@Inject
	protected IGeneratorLogger logger;

	@Inject
	protected Provider<ISCTFileSystemAccess> fileSystemAccessProvider;

	@Inject
	protected OutputConfigProvider outputConfigProvider;

	@Inject
	protected ICoreLibraryHelper coreLibraryHelper;

	@Inject(optional = true)
	@Named(SKIP_VALIDATION)
	protected Boolean skipValidation = false;

	@Override
	public IStatus execute(GeneratorEntry entry) {
		// A proxy is a reference that could not be resolved. Such an entry fails before anything
		// is logged or validated.
		EObject element = entry.getElementRef();
		if (element == null || element.eIsProxy()) {
			return error("The " + entry.getContentType() + " of the entry cannot be resolved.", null);
		}
		logStart(entry);
		if (!skipValidation) {
			IStatus status = validate(element);
			// Only errors stop generation; warnings pass. The logged message names only the first
			// error.
			if (status.getSeverity() == IStatus.ERROR) {
				logger.log(status.getMessage());
				return status;
			}
		}
		// Each entry gets a fresh file system access with its own context and outlets.
		generate(entry, getFileSystemAccess(entry));
		return Status.OK_STATUS;
	}

	/**
	 * Generates the entry's element through the file system access.
	 */
	protected abstract void generate(GeneratorEntry entry, ISCTFileSystemAccess fsa);

	/**
	 * Logs which element is generated to which folder, e.g. "Generating 'Light' to 'light/src-gen' ...".
	 */
	protected void logStart(GeneratorEntry entry) {
		EObject element = entry.getElementRef();
		String name = element instanceof NamedElement ? ((NamedElement) element).getName() : String.valueOf(element);
		FeatureParameterValue targetProject = coreLibraryHelper.getTargetProjectValue(entry);
		FeatureParameterValue targetFolder = coreLibraryHelper.getTargetFolderValue(entry);
		// Without a target folder the path is the project followed by a trailing separator, e.g.
		// "light/". Without a project it is the folder alone.
		String folder = targetFolder == null ? "" : targetFolder.getStringValue();
		String path = targetProject == null ? folder : targetProject.getStringValue() + File.separator + folder;
		logger.log(String.format("Generating '%s' to '%s' ...", name, path));
	}

	/**
	 * The element's errors, as the registered validators find them (SCC registers the domain
	 * validator), in one error status; OK if it has none.
	 */
	protected IStatus validate(EObject element) {
		Diagnostic diagnostic = Diagnostician.INSTANCE.validate(element);
		List<IStatus> errors = new ArrayList<>();
		// Only the diagnostic's direct children are read, and only those of error severity.
		for (Diagnostic child : diagnostic.getChildren()) {
			if (child.getSeverity() == Diagnostic.ERROR) {
				errors.add(new Status(IStatus.ERROR, GeneratorExecutorLookup.PLUGIN_ID, child.getMessage()));
			}
		}
		if (errors.isEmpty()) {
			return Status.OK_STATUS;
		}
		String name = element instanceof NamedElement ? ((NamedElement) element).getName() : String.valueOf(element);
		// The first error gives the message; all errors are kept as children.
		return new MultiStatus(GeneratorExecutorLookup.PLUGIN_ID, IStatus.ERROR, errors.toArray(new IStatus[0]),
				"'" + name + "' has errors: " + errors.get(0).getMessage(), null);
	}

	/**
	 * A new file system access in the context of the entry's target project, with the entry's outlets.
	 */
	protected ISCTFileSystemAccess getFileSystemAccess(GeneratorEntry entry) {
		ISCTFileSystemAccess fsa = fileSystemAccessProvider.get();
		FeatureParameterValue targetProject = coreLibraryHelper.getTargetProjectValue(entry);
		// Without a target project the context is the empty string.
		fsa.setContext(targetProject == null ? "" : targetProject.getStringValue());
		for (OutputConfiguration configuration : outputConfigProvider.getOutputConfigurations(entry)) {
			fsa.setOutputPath(configuration.getName(), configuration.getOutputDirectory());
			OutputConfiguration outlet = fsa.getOutputConfigurations().get(configuration.getName());
			// If the access holds its own object under this outlet's name, the entry's description
			// and flags are copied onto it. If it holds the configured object itself, there is
			// nothing to copy.
			if (outlet != null && outlet != configuration) {
				outlet.setDescription(configuration.getDescription());
				outlet.setCreateOutputDirectory(configuration.isCreateOutputDirectory());
				outlet.setOverrideExistingResources(configuration.isOverrideExistingResources());
				outlet.setCanClearOutputDirectory(configuration.isCanClearOutputDirectory());
			}
		}
		return fsa;
	}

	protected IStatus error(String message, Throwable t) {
		return new Status(IStatus.ERROR, GeneratorExecutorLookup.PLUGIN_ID, message, t);
	}
}

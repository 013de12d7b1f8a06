package com.syvilia.sct.generator.python.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.core.filesystem.OutputConfigProvider;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * The outlet of the library files (the default timer, the observer pattern).
 */
public class LibraryOutput {

	@Inject
	private ICoreLibraryHelper coreLibraryHelper;

	@Inject
	private OutputConfigProvider outputConfigProvider;

	@Inject
	private PackageInit packageInit;

	/**
	 * The library target folder if the entry names one, else the default output.
	 */
	public String libraryOutputConfig(final GeneratorEntry entry) {
		// Only a null value falls back to the default output.
		if (coreLibraryHelper.getLibraryTargetFolderValue(entry) != null) {
			return ISCTFileSystemAccess.LIBRARY_TARGET_FOLDER_OUTPUT;
		}
		return outputConfigProvider.getDefaultOutputConfig(entry);
	}

	/**
	 * Writes a library file into its package, each folder of which gets the init file of a Python
	 * package, in the library outlet.
	 */
	public void generateLibraryFile(final GeneratorEntry entry, final ISCTFileSystemAccess fsa, final String packagePath,
			final String fileName, final CharSequence content) {
		final String outputConfig = libraryOutputConfig(entry);
		// The init files go into the same outlet as the module, so every folder on the path is a
		// package there.
		packageInit.generatePyPackageInit(fsa, packagePath, outputConfig, entry);
		fsa.generateFile(packagePath + "/" + fileName, outputConfig, content);
	}
}

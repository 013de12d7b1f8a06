package com.syvilia.sct.generator.core.filesystem;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.library.ICoreLibraryConstants;
import com.syvilia.sct.generator.core.library.ICoreLibraryHelper;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.generator.OutputConfiguration;

/**
 * The outlets of a generator entry, from its Outlet feature: {@value IFileSystemAccess#DEFAULT_OUTPUT}
 * is the target folder ({@value ICoreLibraryConstants#DEFAULT_TARGET_FOLDER} if the entry names none),
 * {@value ISCTFileSystemAccess#LIBRARY_TARGET_FOLDER_OUTPUT} and
 * {@value ISCTFileSystemAccess#API_TARGET_FOLDER_OUTPUT} the library and API target folders, or the
 * target folder where the entry names none. The paths are relative to the target project.
 */
public class OutputConfigProvider {

	@Inject
	protected ICoreLibraryHelper coreLibraryHelper;

	/**
	 * The outlet of the generator's main files.
	 */
	public String getDefaultOutputConfig(GeneratorEntry entry) {
		return IFileSystemAccess.DEFAULT_OUTPUT;
	}

	public Set<OutputConfiguration> getOutputConfigurations(GeneratorEntry entry) {
		// The target folder is read first because the other two outlets fall back on it. E.g.
		// targetFolder "gen" and no libraryTargetFolder gives the library outlet the path "gen".
		String targetFolder = stringValue(coreLibraryHelper.getTargetFolderValue(entry), ICoreLibraryConstants.DEFAULT_TARGET_FOLDER);
		// Insertion order is kept: the default outlet first, then library, then API.
		Set<OutputConfiguration> result = new LinkedHashSet<>();
		result.add(outlet(getDefaultOutputConfig(entry), "The target folder", targetFolder));
		result.add(outlet(ISCTFileSystemAccess.LIBRARY_TARGET_FOLDER_OUTPUT, "The library target folder",
				stringValue(coreLibraryHelper.getLibraryTargetFolderValue(entry), targetFolder)));
		result.add(outlet(ISCTFileSystemAccess.API_TARGET_FOLDER_OUTPUT, "The API target folder",
				stringValue(coreLibraryHelper.getApiTargetFolderValue(entry), targetFolder)));
		return result;
	}

	protected OutputConfiguration outlet(String name, String description, String path) {
		OutputConfiguration outlet = new OutputConfiguration(name);
		outlet.setDescription(description);
		outlet.setOutputDirectory(path);
		// Missing folders are created and existing files are overwritten.
		outlet.setCreateOutputDirectory(true);
		outlet.setOverrideExistingResources(true);
		// The outlet is never cleared, so files left from earlier generations stay in the folder.
		outlet.setCanClearOutputDirectory(false);
		return outlet;
	}

	private static String stringValue(FeatureParameterValue value, String defaultValue) {
		// A value that holds no string counts as absent and takes the fallback, like a missing
		// value.
		String result = value == null ? null : value.getStringValue();
		return result == null ? defaultValue : result;
	}
}

/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the entry to the C model, the indexer
 * (there is none: headers are parsed with their includes) and the preprocessor settings of projects (the
 * include paths of their settings).
 */
package org.eclipse.cdt.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.parser.IScannerInfoProvider;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class CCorePlugin {

	private static final CCorePlugin INSTANCE = new CCorePlugin();

	private static final IIndex INDEX = new IIndex() {

		@Override
		public void acquireReadLock() {
		}

		@Override
		public void releaseReadLock() {
		}
	};

	/**
	 * No project is ever indexed here, and joinIndexer returns true at once, where CDT's waits for
	 * its indexer up to the given time.
	 */
	private static final IIndexManager INDEX_MANAGER = new IIndexManager() {

		@Override
		public IIndex getIndex(ICProject project) {
			return INDEX;
		}

		@Override
		public boolean isProjectIndexed(ICProject project) {
			return false;
		}

		@Override
		public boolean isIndexerIdle() {
			return true;
		}

		@Override
		public boolean joinIndexer(int waitMaxMillis, IProgressMonitor monitor) {
			return true;
		}
	};

	public static CCorePlugin getDefault() {
		return INSTANCE;
	}

	public static IIndexManager getIndexManager() {
		return INDEX_MANAGER;
	}

	public CoreModel getCoreModel() {
		return CoreModel.getDefault();
	}

	/**
	 * The include paths of the project's settings (all its languages), workspace paths resolved to
	 * the file system.
	 */
	public IScannerInfoProvider getScannerInfoProvider(IProject project) {
		return resource -> () -> includePaths(resource.getProject()).toArray(new String[0]);
	}

	/**
	 * The include paths of the project's settings, absolute in the file system.
	 */
	public static List<String> includePaths(IProject project) {
		List<String> paths = new ArrayList<>();
		if (project == null) {
			return paths;
		}
		for (ICConfigurationDescription configuration : CoreModel.getDefault().getProjectDescription(project, false).getConfigurations()) {
			for (ICLanguageSetting setting : configuration.getRootFolderDescription().getLanguageSettings()) {
				for (ICLanguageSettingEntry entry : setting.getSettingEntriesList(ICSettingEntry.INCLUDE_PATH)) {
					String path = entry.getName();
					if ((entry.getFlags() & ICSettingEntry.VALUE_WORKSPACE_PATH) != 0) {
						IResource member = project.getWorkspace().getRoot().findMember(path);
						path = member == null || member.getLocation() == null ? null : member.getLocation().toOSString();
					}
					if (path != null && !paths.contains(path)) {
						paths.add(path);
					}
				}
			}
		}
		return paths;
	}
}

package com.syvilia.sct.generator.core.filesystem;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.io.File;

import org.eclipse.xtext.generator.JavaIoFileSystemAccess;

/**
 * The headless {@link ISCTFileSystemAccess}: writes files with java.io below the folder of the context,
 * which a relative context names inside the base directory {@value ISCTFileSystemAccess#BASE_DIR}
 * (default: the working directory). E.g. base directory /ws, context light and outlet src-gen write
 * Light.py to /ws/light/src-gen/Light.py. One for each generator entry (each is generated in an injector
 * of its own): the executor sets it up, the generator writes through it, its artifact configurations
 * find the folders of its outlets.
 */
@Singleton
public class SCTJavaIoFileSystemAccess extends JavaIoFileSystemAccess implements ISCTFileSystemAccess {

	/**
	 * Optional. Without a binding, the field keeps the working directory read at construction.
	 */
	@Inject(optional = true)
	@Named(BASE_DIR)
	protected String absoluteBaseDir = System.getProperty("user.dir");

	protected String context = "";

	@Override
	public void setContext(String context) {
		// Null is stored as "", which makes the base directory itself the context folder.
		this.context = context == null ? "" : context;
	}

	/**
	 * The folder relative outlet paths are resolved against.
	 */
	public File getContextFolder() {
		File folder = new File(context);
		// An absolute context is used as it is, and the base directory is ignored.
		if (folder.isAbsolute()) {
			return folder;
		}
		// A null base directory becomes "", whose absolute file is the working directory.
		File baseDir = new File(absoluteBaseDir == null ? "" : absoluteBaseDir).getAbsoluteFile();
		return context.isEmpty() ? baseDir : new File(baseDir, context);
	}

	/**
	 * The file in the outlet, whose path is resolved against the context folder if relative.
	 */
	@Override
	protected File getFile(String fileName, String outputName) {
		String outlet = getPathes().get(outputName);
		if (outlet == null) {
			// An unknown outlet fails instead of writing to some default folder.
			throw new IllegalArgumentException("No outlet '" + outputName + "' is configured.");
		}
		File folder = new File(outlet);
		// An absolute outlet path ignores the context.
		if (!folder.isAbsolute()) {
			folder = new File(getContextFolder(), outlet);
		}
		return new File(folder, fileName);
	}
}

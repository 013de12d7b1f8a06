package com.syvilia.sct.generator.core.filesystem;

import com.google.inject.ImplementedBy;

import java.util.Map;

import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.generator.OutputConfiguration;

/**
 * The file system access a generator writes through: files are written to outlets, which the generator
 * core configures from the entry's Outlet feature ({@link OutputConfigProvider}):
 * <ul>
 * <li>{@value IFileSystemAccess#DEFAULT_OUTPUT}: the target folder;</li>
 * <li>{@value #LIBRARY_TARGET_FOLDER_OUTPUT}: the library target folder, else the target folder;</li>
 * <li>{@value #API_TARGET_FOLDER_OUTPUT}: the API target folder, else the target folder.</li>
 * </ul>
 * Relative outlet paths are relative to the context, the folder of the target project. Headless, that
 * folder lies in the base directory bound under {@value #BASE_DIR} (SCC binds the workspace it finds).
 */
@ImplementedBy(SCTJavaIoFileSystemAccess.class)
public interface ISCTFileSystemAccess extends IFileSystemAccess {

	/** The name of the absolute base directory that relative contexts are resolved against. */
	public static final String BASE_DIR = "filesystemAccess.absolute.baseDir";

	/**
	 * The outlet name that library files are written under. OutputConfigProvider points it at the
	 * target folder unless the entry names a library target folder.
	 */
	public static final String LIBRARY_TARGET_FOLDER_OUTPUT = "LIBRARY_TARGET_FOLDER";

	/**
	 * The outlet name of the API files. It falls back to the target folder the same way, so
	 * generators without an API folder can still write to it.
	 */
	public static final String API_TARGET_FOLDER_OUTPUT = "API_TARGET_FOLDER";

	/**
	 * Sets the folder the relative outlet paths are relative to: the target project, by its name (a
	 * folder of the base directory) or its absolute path.
	 */
	public void setContext(String context);

	/**
	 * Configures the outlet of the name to write to the path, relative to the context or absolute.
	 */
	public void setOutputPath(String outputName, String path);

	/**
	 * The configured outlets by name; changes to a configuration apply to the outlet.
	 */
	public Map<String, OutputConfiguration> getOutputConfigurations();
}

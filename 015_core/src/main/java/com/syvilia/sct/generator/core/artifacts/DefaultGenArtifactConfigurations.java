package com.syvilia.sct.generator.core.artifacts;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.artifacts.IGenArtifact;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.core.filesystem.SCTJavaIoFileSystemAccess;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.xtext.generator.OutputConfiguration;

/**
 * The artifacts a generator configures, in the order it configures them; configuring a file name again
 * replaces its configuration.
 */
public class DefaultGenArtifactConfigurations implements IGenArtifactConfigurations {

	private final List<GenArtifactConfiguration> configurations = new ArrayList<>();

	@Inject(optional = true)
	protected ISCTFileSystemAccess fileSystemAccess;

	/**
	 * The path of the file as seen from the folder of the base file, with forward slashes:
	 * relativeTo("include/Types.h", "src/Light.c") is "../include/Types.h". Where both are configured
	 * to outlets of the file system access that the generator writes through, each lies in its outlet's
	 * folder: "sc_types.h" in the library folder "lib" seen from "Light.h" in the target folder "src-gen"
	 * is "../lib/sc_types.h". An absolute file is seen from where the base file is written.
	 */
	@Override
	public String relativeTo(String fileName, String base) {
		String fileFolder = outletFolder(fileName);
		String baseFolder = outletFolder(base);
		boolean inOutlets = fileFolder != null && baseFolder != null;
		// Normalizing before taking the parent resolves ".." segments first. A base without a
		// folder, e.g. "Light.c", has a null parent.
		Path baseParent = (inOutlets ? Paths.get(baseFolder, base) : Paths.get(base)).normalize().getParent();
		Path file = (inOutlets ? Paths.get(fileFolder, fileName) : Paths.get(fileName)).normalize();
		// A file outside the generated ones (e.g. a header a statechart imports) is given by its absolute path.
		if (file.isAbsolute() && fileSystemAccess instanceof SCTJavaIoFileSystemAccess) {
			// A base without an outlet folder resolves against the context folder itself, so both
			// sides of the relativize below are absolute.
			baseParent = ((SCTJavaIoFileSystemAccess) fileSystemAccess).getContextFolder().toPath()
					.resolve(baseFolder == null ? "" : baseFolder).resolve(base).normalize().getParent();
		}
		// With no parent the file is already relative to the base's folder. An absolute file
		// cannot be relativized against a relative folder, so it is then returned absolute.
		Path relative = baseParent == null || (file.isAbsolute() && !baseParent.isAbsolute()) ? file
				: baseParent.relativize(file);
		// Windows separators become forward slashes, so the result is the same on every platform.
		return relative.toString().replace('\\', '/');
	}

	/**
	 * The folder of the outlet the file is configured to, relative to the target project; null if
	 * there is none.
	 */
	protected String outletFolder(String fileName) {
		for (GenArtifactConfiguration configuration : configurations) {
			// Without a file system access, no configuration has an outlet folder.
			if (configuration.getName().equals(fileName) && fileSystemAccess != null) {
				OutputConfiguration outlet = fileSystemAccess.getOutputConfigurations().get(configuration.getOutputName());
				return outlet == null ? null : outlet.getOutputDirectory();
			}
		}
		return null;
	}

	@Override
	public void configure(String id, String defaultFileNameWithExtension, IGenArtifact artifact) {
		configure(id, defaultFileNameWithExtension, artifact, false);
	}

	@Override
	public void configure(String id, String defaultFileNameWithExtension, IGenArtifact artifact, boolean skipGeneration) {
		// This drops an earlier configuration whose name equals the id before appending, so a
		// reconfigured id moves to the end of the order.
		configurations.removeIf(c -> c.getName().equals(id));
		configurations.add(new GenArtifactConfiguration(id, defaultFileNameWithExtension, artifact, skipGeneration));
	}

	@Override
	public List<GenArtifactConfiguration> getConfigurations() {
		// This is a read-only view, and later configure calls show through it.
		return Collections.unmodifiableList(configurations);
	}
}

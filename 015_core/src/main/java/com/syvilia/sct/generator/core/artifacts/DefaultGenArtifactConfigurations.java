package com.syvilia.sct.generator.core.artifacts;

import com.garvolio.create.base.generator.core.artifacts.IGenArtifact;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The artifacts a generator configures, in the order it configures them; configuring a file name again
 * replaces its configuration.
 */
public class DefaultGenArtifactConfigurations implements IGenArtifactConfigurations {

	private final List<GenArtifactConfiguration> configurations = new ArrayList<>();

	/**
	 * The path of the file as seen from the folder of the base file, both relative to the same outlet,
	 * with forward slashes: relativeTo("include/Types.h", "src/Light.c") is "../include/Types.h".
	 */
	@Override
	public String relativeTo(String fileName, String base) {
		Path baseFolder = Paths.get(base).normalize().getParent();
		Path file = Paths.get(fileName).normalize();
		Path relative = baseFolder == null ? file : baseFolder.relativize(file);
		return relative.toString().replace('\\', '/');
	}

	@Override
	public void configure(String id, String defaultFileNameWithExtension, IGenArtifact artifact) {
		configure(id, defaultFileNameWithExtension, artifact, false);
	}

	@Override
	public void configure(String id, String defaultFileNameWithExtension, IGenArtifact artifact, boolean skipGeneration) {
		configurations.removeIf(c -> c.getName().equals(id));
		configurations.add(new GenArtifactConfiguration(id, defaultFileNameWithExtension, artifact, skipGeneration));
	}

	@Override
	public List<GenArtifactConfiguration> getConfigurations() {
		return Collections.unmodifiableList(configurations);
	}
}

package com.syvilia.sct.generator.core.artifacts;

import com.garvolio.create.base.generator.core.artifacts.IGenArtifact;
import com.syvilia.sct.model.sgen.GeneratorEntry;

/**
 * Artifact whose file content is produced as a string from an object of type T.
 */
public interface IContentTemplate<T> extends IGenArtifact {
	
	/**
	 * Generate the content of the artifact for the given object and
	 * the output instruction of the GenArtifactFactory call
	 * @param e The object to generate from
	 * @param entry The GeneratorEntry the task has been created in
	 */
	public String content(T e, GeneratorEntry entry, IGenArtifactConfigurations artifacts);
	
}

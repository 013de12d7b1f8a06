package com.syvilia.sct.generator.core.artifacts;

import com.google.inject.ImplementedBy;
import com.garvolio.create.base.generator.core.artifacts.IGenArtifact;

import java.util.List;

import lombok.Getter;

/**
 * Provide a DSL for IGenArtifactFactories to configure their IGenArtifacts
 */
@ImplementedBy(DefaultGenArtifactConfigurations.class)
public interface IGenArtifactConfigurations {	
	
	/**
	 * Compute the relative file name model of a file relative to another
	 * @param fileName the file to make relative to base
	 * @param base the file that fileName should be made relative to
	 * @return the relative file name model
	 */
	public String relativeTo(String fileName, String base);
	
	/**
	 * Add an artifact that is ready to be configured
	 * @param id the id under which the artifact should be registered
	 * @param defaultFileNameWithExtension the default file model of the artifact including its extension
	 * @param artifact the artifact to configure
	 */
	public void configure(String id, String defaultFileNameWithExtension, IGenArtifact artifact);
	
	/**
	 * Add an artifact that is ready to be configured
	 * @param id the id under which the artifact should be registered
	 * @param defaultFileNameWithExtension the default file model of the artifact including its extension
	 * @param artifact the artifact to configure
	 * @param skipGeneration if true the file output will be skipped when this config is applied to an ArtifactExecutionContext
	 */
	public void configure(String id, String defaultFileNameWithExtension, IGenArtifact artifact, boolean skipGeneration);
		
	public List<GenArtifactConfiguration> getConfigurations();
	
	/**
	 * One registered artifact: its id, the output file name and whether writing the file is
	 * skipped.
	 */
	public class GenArtifactConfiguration {
		
		/**
		 * Defaults to generating the file; skip is false.
		 */
		public GenArtifactConfiguration(String name, String outputName, IGenArtifact artifact) {
			this(name, outputName, artifact, false);
		}
		
		public GenArtifactConfiguration(String name, String outputName, IGenArtifact artifact, boolean skipGeneration) {
			super();
			this.name = name;
			this.outputName = outputName;
			this.artifact = artifact;
			this.skip = skipGeneration;
		}
		
		@Getter private String name;
		@Getter private String outputName;
		@Getter private IGenArtifact artifact;		
		private boolean skip;
		
		/**
		 * Plain getter kept by hand because the field is not annotated like the others.
		 */
		public boolean getSkip() {
			return skip;
		}

		/**
		 * The artifact as the template of its content.
		 */
		@SuppressWarnings("unchecked")
		public <T> IContentTemplate<T> getContentTemplate() {
			return (IContentTemplate<T>) artifact;
		}
	}
}

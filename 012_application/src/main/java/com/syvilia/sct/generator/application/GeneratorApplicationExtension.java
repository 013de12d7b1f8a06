package com.syvilia.sct.generator.application;

/**
 * A contribution to the extension point com.syvilia.sct.generator.application.extension
 * (attribute setupExtension, the implementing class): SCC sets it up together with the
 * statechart languages, before any model is loaded, and loads the files of its extension from the
 * base directory with the generator models and statecharts.
 */
public interface GeneratorApplicationExtension {

	/**
	 * Registers what loading the extension's files needs, e.g. resource factories or languages.
	 */
	void doSetup();

	/**
	 * @return the extension, without the dot, of the files SCC loads for this contribution
	 */
	String getFileExtension();

}

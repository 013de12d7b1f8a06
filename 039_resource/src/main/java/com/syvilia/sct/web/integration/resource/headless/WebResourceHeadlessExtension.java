/*
 * Registers the scm file extension with the generator application, and its setup step does
 * nothing.
 */
package com.syvilia.sct.web.integration.resource.headless;

import com.syvilia.sct.generator.application.GeneratorApplicationExtension;

public class WebResourceHeadlessExtension implements GeneratorApplicationExtension {

	@Override
	public void doSetup() {

	}

	@Override
	public String getFileExtension() {
		return "scm";
	}

}

/*
 * Resolves generator output paths: once a base directory is set through setContext, each later
 * path is joined to it; otherwise a leading tilde becomes the user's home. File encoding comes
 * from the injected encoding provider.
 */
package com.syvilia.sct.generator.scxml.fsa;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.generator.JavaIoFileSystemAccess;
import org.eclipse.xtext.parser.IEncodingProvider;

public class SCXMLJavaIoFileSystemAccess extends JavaIoFileSystemAccess implements ISCTFileSystemAccess {

	protected String absoluteBaseDir = "";
	@Inject
	private IEncodingProvider encodingProvider;
	@Inject
	protected PathUtil util;

	@Override
	public void setContext(String baseDir) {
		this.absoluteBaseDir = baseDir;
	}

	@Override
	public void setOutputPath(String outputName, String path) {
		// Empty is the initial value, so paths registered before setContext get only tilde
		// expansion.
		if (absoluteBaseDir.isEmpty()) {
			super.setOutputPath(outputName, util.expand(path));
		} else {
			super.setOutputPath(outputName, absoluteBaseDir + File.separator + path);
		}
	}
	
	protected String getEncoding(URI fileURI) {
		return encodingProvider.getEncoding(fileURI);
	}
}

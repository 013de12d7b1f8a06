/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the preprocessor settings of a project's
 * files.
 */
package org.eclipse.cdt.core.parser;

import org.eclipse.core.resources.IResource;

public interface IScannerInfoProvider {

	IScannerInfo getScannerInformation(IResource resource);
}

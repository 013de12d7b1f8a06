/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a name of the parsed code with its place
 * in the files.
 */
package org.eclipse.cdt.core.dom;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;

public interface IName {

	IASTFileLocation getFileLocation();
}

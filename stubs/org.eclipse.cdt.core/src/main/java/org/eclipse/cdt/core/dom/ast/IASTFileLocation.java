/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the place of a node in a file: the file's
 * absolute path and the node's offset and length in it.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTFileLocation {

	String getFileName();

	int getNodeOffset();

	int getNodeLength();
}

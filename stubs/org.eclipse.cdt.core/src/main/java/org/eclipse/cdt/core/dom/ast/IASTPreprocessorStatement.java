/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a preprocessor directive of a parsed
 * header.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTPreprocessorStatement extends IASTNode {
}

/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: an enumeration with its enumerators.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTEnumerationSpecifier extends IASTDeclSpecifier, IASTNameOwner {

	/** An enumerator with its value expression, if written. */
	interface IASTEnumerator extends IASTNameOwner {

		IASTName getName();

		/** Null when the value is not written. */
		IASTExpression getValue();
	}

	/** Empty for an anonymous enumeration. */
	IASTName getName();

	IASTEnumerator[] getEnumerators();
}

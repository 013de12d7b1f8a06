/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the index of a C project's names; the
 * headers are parsed with their includes instead, so it holds nothing and its lock guards nothing.
 */
package org.eclipse.cdt.core.index;

public interface IIndex {

	void acquireReadLock() throws InterruptedException;

	void releaseReadLock();
}

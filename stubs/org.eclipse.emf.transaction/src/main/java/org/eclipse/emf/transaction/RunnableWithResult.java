/*
 * Stand-in for EMF Transaction, which Maven Central does not serve: a runnable that hands a result
 * back to the caller of TransactionalEditingDomain.runExclusive. Only the members the code calls.
 */
package org.eclipse.emf.transaction;

public interface RunnableWithResult<T> extends Runnable {

	T getResult();

	/**
	 * A runnable whose run() sets its result.
	 */
	abstract class Impl<T> implements RunnableWithResult<T> {

		private T result;

		@Override
		public T getResult() {
			return result;
		}

		protected void setResult(T result) {
			this.result = result;
		}
	}
}

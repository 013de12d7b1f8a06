/*
 * Contract for gathering feedback on a transformation as a list of Diagnostics, each holding a
 * severity, an optional model element and a message. Because of @ImplementedBy, Guice falls back
 * to DefaultLogger when nothing binds this interface.
 */
package com.syvilia.sct.uml2.transformation.logging;

import com.google.inject.ImplementedBy;
import com.syvilia.sct.uml2.transformation.logging.impl.DefaultLogger;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * This interface should be implemented to provide an logger which gives feedback on the transformation. E.g.
 * cases which aren't transformed.
 */
@ImplementedBy(DefaultLogger.class)
public interface ILogger {
	public void logError(EObject context, String msg);

	public void logWarning(EObject context, String msg);

	/**
	 * The error-only variant, with no model element: the resulting Diagnostics keeps a null
	 * object.
	 */
	public void logError(String msg);

	public void logInfo(EObject context, String msg);

	public List<Diagnostics> getDiagnostics();

	public static class Diagnostics {
		public enum Severity {
			ERROR, WARNING, INFO
		}

		private Severity severity;
		private EObject object;
		private String message;

		/**
		 * The accessor pair is called level, but it reads and writes the severity field.
		 */
		public Severity getLevel() {
			return severity;
		}

		public void setLevel(Severity level) {
			this.severity = level;
		}

		public EObject getObject() {
			return object;
		}

		public void setObject(EObject object) {
			this.object = object;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		@Override
		public String toString() {
			// Gives "SEVERITY : message element". With no element attached, for example, the text
			// is "ERROR : Boom " with a trailing space.
			return severity.name() + " : " + message + " " + (object != null ? object.toString() : "");
		}
	}
}

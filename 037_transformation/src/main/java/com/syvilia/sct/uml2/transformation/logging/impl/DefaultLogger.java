/*
 * Keeps diagnostics in memory in the order they are logged. Each log method builds an entry
 * through the shared createDiagnostic helpers and appends it. Because of @Singleton, all injection
 * points within one Guice injector share this one list.
 */
package com.syvilia.sct.uml2.transformation.logging.impl;

import com.google.inject.Singleton;
import com.syvilia.sct.uml2.transformation.logging.ILogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

@Singleton
public class DefaultLogger implements ILogger {

	/**
	 * Nothing in this class clears the list, so it grows for as long as the instance lives.
	 */
	private final List<Diagnostics> log = new ArrayList<>();

	@Override
	public List<Diagnostics> getDiagnostics() {
		// Returns the live list, not a copy. Callers therefore see later entries, and any change
		// they make affects the logger's own state.
		return log;
	}

	@Override
	public void logError(EObject context, String message) {
		Diagnostics diagnostic = createDiagnostic(message, Diagnostics.Severity.ERROR, context);
		log.add(diagnostic);
	}

	@Override
	public void logInfo(EObject context, String message) {
		Diagnostics diagnostic = createDiagnostic(message, Diagnostics.Severity.INFO, context);
		log.add(diagnostic);
	}

	@Override
	public void logWarning(EObject context, String message) {
		Diagnostics diagnostic = createDiagnostic(message, Diagnostics.Severity.WARNING, context);
		log.add(diagnostic);
	}

	@Override
	public void logError(String message) {
		Diagnostics diagnostic = createDiagnostic(message, Diagnostics.Severity.ERROR);
		log.add(diagnostic);
	}

	/**
	 * Builds the entry through the two-argument form, then attaches the model element, which may
	 * be null.
	 */
	private Diagnostics createDiagnostic(String message, Diagnostics.Severity severity, EObject context) {
		Diagnostics diag = createDiagnostic(message, severity);
		diag.setObject(context);
		return diag;
	}

	private Diagnostics createDiagnostic(String message, Diagnostics.Severity severity) {
		Diagnostics diag = new Diagnostics();
		diag.setMessage(message);
		diag.setLevel(severity);
		return diag;
	}

}

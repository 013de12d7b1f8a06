package com.syvilia.sct.model.stext.scoping;

import com.syvilia.sct.model.stext.concepts.StatechartAnnotations;

import java.util.Set;

import org.eclipse.emf.common.util.URI;

/**
 * The type libraries that every statechart sees without importing them (see
 * STextLibraryGlobalScopeProvider): the SText annotation types. Domains add theirs.
 */
public class StextDefaultTypeLibraries {

	protected Set<URI> getDefaultTypeLibraries() {
		// Cannot be changed; STextLibraryGlobalScopeProvider copies it before anyone adds to it.
		return Set.of(StatechartAnnotations.LIBRARY_URI);
	}
}

/*
 * Returns the parent's default type library URIs plus the C statechart annotation library URI,
 * collected in a new HashSet so a URI already present is kept only once.
 */
package com.syvilia.sct.domain.c.runtime;

import com.syvilia.sct.generator.c.concepts.CStatechartAnnotations;
import com.syvilia.sct.model.stext.scoping.StextDefaultTypeLibraries;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.common.util.URI;

public class CDomainDefaultTypeLibraries extends StextDefaultTypeLibraries {

	@Override
	protected Set<URI> getDefaultTypeLibraries() {
		HashSet<URI> libs = new HashSet<URI>();
		libs.addAll(super.getDefaultTypeLibraries());
		libs.add(CStatechartAnnotations.LIBRARY_URI);
		return libs;
	}
}

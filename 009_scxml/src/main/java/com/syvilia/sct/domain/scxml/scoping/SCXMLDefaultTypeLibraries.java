/*
 * Gives the SCXML domain no default type library URIs; the returned empty set is immutable.
 */
package com.syvilia.sct.domain.scxml.scoping;

import com.syvilia.sct.model.stext.scoping.StextDefaultTypeLibraries;

import java.util.Collections;
import java.util.Set;

import org.eclipse.emf.common.util.URI;

public class SCXMLDefaultTypeLibraries extends StextDefaultTypeLibraries {
    
    @Override
    protected Set<URI> getDefaultTypeLibraries() {
        return Collections.emptySet();
    }
}

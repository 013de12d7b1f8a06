/*
 * Declines every URI, so this service provider never takes part in handling any resource.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.generic.GenericResourceServiceProvider;

/**
 * Deactivated: handles no URI.
 */
public class CHeaderResourceServiceProvider extends GenericResourceServiceProvider {

	public boolean canHandle(URI uri) {
		return false;
	}

}

/*
 * Declines every URI, so this provider never claims a resource.
 */
package com.syvilia.sct.domain.java.resource;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.generic.GenericResourceServiceProvider;

public class JavaResourceServiceProvider extends GenericResourceServiceProvider {

	@Override
	public boolean canHandle(URI uri) {
		return false;
	}

	
}

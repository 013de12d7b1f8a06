package com.syvilia.sct.domain.generic;

import org.osgi.framework.Bundle;

/**
 * A domain's documentation: the file at {@link #getDocPathString()} in the domain's bundle
 * ({@link #getBundle()}). Its reader, the IDE's view of a domain, is not part of this code base.
 */
public abstract class GenericDomainDocumentationProvider {

	/**
	 * The path of the documentation within {@link #getBundle()}, e.g. "doc/doc.html".
	 */
	protected abstract String getDocPathString();

	/**
	 * The bundle in which the path of getDocPathString() is resolved.
	 */
	protected abstract Bundle getBundle();
}

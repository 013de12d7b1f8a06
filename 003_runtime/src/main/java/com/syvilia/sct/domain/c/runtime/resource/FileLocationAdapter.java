/*
 * Attaches a CDT source location to an EMF object as an adapter, exposing the location together
 * with its node offset and length.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.emf.common.notify.impl.AdapterImpl;

public class FileLocationAdapter extends AdapterImpl {
	
	private IASTFileLocation location;

	public FileLocationAdapter(IASTFileLocation location) {
		this.location = location;
	}
	
	/**
	 * Only an exact FileLocationAdapter.class request matches, and any other type key returns
	 * false.
	 */
	public boolean isAdapterForType(Object type) {
		if (type == FileLocationAdapter.class)
			return true;
		return false;
	}
	
	public IASTFileLocation getLocation() {
		return location;
	}
	
	public int getOffset() {
		return location.getNodeOffset();
	}
	
	public int getLength() {
		return location.getNodeLength();
	}

}

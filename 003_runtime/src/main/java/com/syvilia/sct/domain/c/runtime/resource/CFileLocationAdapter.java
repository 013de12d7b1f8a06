/*
 * Adapts a CDT AST file location to the shared FileLocationAdapter, passing through its node
 * offset, node length and file name.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.syvilia.sct.domain.common.FileLocationAdapter;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;

public class CFileLocationAdapter extends FileLocationAdapter<IASTFileLocation> {
	public CFileLocationAdapter(IASTFileLocation location) {
		super(location);
	}
	
	@Override
	public int getOffset() {
		return location.getNodeOffset();
	}

	@Override
	public int getLength() {
		return location.getNodeLength();
	}
	
	@Override
	public String getName() {
		return location.getFileName();
	}

}

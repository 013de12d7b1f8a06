/*
 * Attaches a Java source location to model objects, made of a name plus the offset and length of a
 * JDT source range; hasJavaFileLocation tells whether any such adapter sits on an object.
 */
package com.syvilia.sct.domain.java.resource;

import com.syvilia.sct.domain.common.FileLocationAdapter;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.core.ISourceRange;

public class JavaFileLocationAdapter extends FileLocationAdapter<String> {

	private ISourceRange range;
	
	public JavaFileLocationAdapter(String location, ISourceRange range) {
		super(location.replace("\\$", "."));
		this.range = range;
	}

	@Override
	public String getName() {
		return location;
	}

	@Override
	public int getOffset() {
		return range.getOffset();
	}

	@Override
	public int getLength() {
		return range.getLength();
	}
	
	public static boolean hasJavaFileLocation(EObject obj){
		return obj.eAdapters().stream().filter(a -> a instanceof JavaFileLocationAdapter).findAny().isPresent();
	}

}

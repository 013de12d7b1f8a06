package com.syvilia.sct.domain.java.resource;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jdt.core.IPackageFragmentRoot;

public class ArchiveURI {
	
	/**
	 * Creates a archive URI for the given package fragment root and class name 
	 * 
	 * for archives on the local file system (archives from workspace projects)
	 * archive URIs are created like this:
	 * <code>archive:file:///C:/workspace/Tools/junit-4.10-noPackage.jar!/TestToolsNoPackage.class</code>
	 * </p>
	 * 
	 * compared to the archive URI using only a String path: 
	 * <code>archive:\Junit-x.y.z.jar!\org\junit\x\y\z\Junit.class</code>
	 */
	public static URI create(IPackageFragmentRoot root, List<String> segments) {
		// External roots already carry a file-system path. Workspace roots are resolved through
		// their resource to an absolute location.
		if(root.isExternal()){
			return createArchiveUri(root.getPath(), segments);
		}
		else{
			return createArchiveUri(root.getResource()
					.getLocation(), segments);
		}
	}
	
	protected static URI createArchiveUri(IPath archivePath, List<String> segments) {
		// The archive path plus "!" becomes the authority, and the segments follow it. For
		// example, segments [org, junit, Test.class] end in ".jar!/org/junit/Test.class".
		return URI.createHierarchicalURI("archive","file:///"+archivePath+"!", null, segments.toArray(new String[]{}), null, null);
	}

}

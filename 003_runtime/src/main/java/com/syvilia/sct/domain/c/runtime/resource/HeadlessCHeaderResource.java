/*
 * Header resource for headless runs that works from file paths instead of workspace handles. Its
 * location is the URI's file path. Its root package name is built from the header's path relative
 * to the workspace root. getResourcePath produces that relative path from a file or platform URI.
 * computePackageName drops the first segment and the extension, then turns each remaining segment
 * into an identifier and joins them into a qualified name.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import java.util.List;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class HeadlessCHeaderResource extends CHeaderResource {

	@Override
	protected com.syvilia.base.types.Package createRootPackage() {
		final URI uri = getURI();
		final String packageName = computePackageName(uri);
		return createRootPackage(packageName);
	}

	@Override
	protected String getResourceLocation() {
		final URI uri = getURI();
		// For a URI that is not a file URI, toFileString gives null.
		final String location = uri.toFileString();
		return location;
	}

	public IPath getResourcePath(final URI headerResource) {
		IPath _xblockexpression = null;
		String _xifexpression = null;
		boolean _isFile = headerResource.isFile();
		if (_isFile) {
			_xifexpression = headerResource.toFileString();
		} else {
			// Platform URIs are decoded to a path; for other schemes this is null, and the method
			// then returns null.
			_xifexpression = headerResource.toPlatformString(true);
		}
		final String toFileString = _xifexpression;
		if ((toFileString == null)) {
			return null;
		}
		final IPath absPath = Path.fromOSString(toFileString);
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();
		final IPath location = root.getLocation();
		final String baseDir = location.toOSString();
		final IPath path = Path.fromOSString(baseDir);
		// Example: with workspace root /ws and file /ws/proj/inc/a.h, the result is proj/inc/a.h.
		final IPath relPath = absPath.makeRelativeTo(path);
		_xblockexpression = (relPath);
		return _xblockexpression;
	}

	/**
	 * Create a package name from the path segments of the given URI.
	 * The root segment (usually the Eclipse project name) is omitted.
	 * 
	 * @param headerFile
	 *            the {@link URI} for which to calculate the package name
	 */
	@Override
	protected String computePackageName(final URI headerFile) {
		// If the URI gives neither a file nor a platform path, resourcePath is null and the next
		// line fails.
		final IPath resourcePath = getResourcePath(headerFile);
		final String workspaceRelativeFilePath = resourcePath.toOSString();
		final IPath workspaceRelativeFilePathIPath = Path.fromOSString(workspaceRelativeFilePath);
		// The first workspace-relative segment is the folder that gets stripped, e.g. proj in
		// proj/inc/sub/a.h.
		final String relativeProjectPath = workspaceRelativeFilePathIPath.segment(0);
		final IPath projectRelativeFilePathIPath = Path.fromOSString(workspaceRelativeFilePath);
		final IPath projectPathIPath = Path.fromOSString(relativeProjectPath);

		// Continuing the example, proj/inc/sub/a.h relative to proj becomes inc/sub/a.h, and
		// removing the extension gives inc/sub/a.
		final IPath classPathLess = projectRelativeFilePathIPath.makeRelativeTo(projectPathIPath);
		// removing potential file extension
		final IPath classPath = classPathLess.removeFileExtension();
		final String[] syntacticSegments = classPath.segments();
		final Functions.Function1<String, String> _function = new Functions.Function1<String, String>() {
			public String apply(final String p) {
				// Each segment is made a valid identifier on its own, so the segment count stays
				// the same.
				return CHeaderResource.converter.convertToValidIdentifier(p);
			}
		};
		final List<String> validQualifiedNameSegments = ListExtensions.map((List<String>) Conversions.doWrapArray(syntacticSegments), _function);
		QualifiedName _create = QualifiedName.create(validQualifiedNameSegments);
		// QualifiedName joins segments with dots, e.g. inc, sub, a become inc.sub.a.
		final String pkgName = _create.toString();
		return pkgName;
	}
}

/*
 * Treats a parsed C header as a package named after its file location: the root package gets the C
 * domain ID and a name computed from the resource URI, and it is stored in rootPackage before
 * being returned.
 */
package com.syvilia.sct.domain.c.runtime.resource.headless;

import com.syvilia.base.types.Package;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderResource;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class HeadlessCHeaderResource extends CHeaderResource {

	@Override
	public Path getResourceLocation() {
		return pathHelper.toPath(getURI());
	}

	@Override
	public Package createRootPackage() {
		Package pkg = factory.createPackage();
		pkg = ObjectExtensions.<Package> operator_doubleArrow(pkg, new Procedures.Procedure1<Package>() {
			@Override
			public void apply(Package it) {
				it.setDomainID("com.syvilia.domain.c");
				it.setName(computePackageName(getURI()));
				typeBuilder._no_namespace(it);
			}
		});
		rootPackage = pkg;
		return pkg;
	}

	@Override
	public String computePackageName(URI uri) {
		// File URIs give an OS path, and other URIs are tried as decoded platform paths; a URI
		// that is neither yields null and so a null package name.
		String toFileString = uri.isFile() ? uri.toFileString() : uri.toPlatformString(true);
		if (toFileString == null) {
			return null;
		}
		IPath fileString = org.eclipse.core.runtime.Path.fromOSString(toFileString);
		IPath workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		// Inside the workspace location the project segment is dropped, and each remaining folder
		// and the file name without its extension become identifiers joined by dots, e.g.
		// /ws/proj/inc/my-header.h under /ws gives inc followed by the converted my-header.
		if (workspace.isPrefixOf(fileString)) {
			/*
			 * The given file is located in a project
			 */
			IPath relativeFileString = fileString.makeRelativeTo(workspace);
			String project = relativeFileString.segment(0);
			IPath makeRelativeTo = relativeFileString.makeRelativeTo(org.eclipse.core.runtime.Path.fromOSString(project));

			return QualifiedName
					.create(ListExtensions.<String, String> map((List<String>) Conversions.doWrapArray(makeRelativeTo.removeFileExtension()
							.segments()), (final String it) -> {
								return nameToIdConverter.convertToValidIdentifier(it);
							})).toString();
		}

		// Outside the workspace only the file name without its extension is used, so equally named
		// headers in different folders get the same package name.
		return QualifiedName.create(nameToIdConverter.convertToValidIdentifier(fileString.removeFileExtension().lastSegment())).toString();
	}

}

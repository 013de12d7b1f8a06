/*
 * Walks workspace resources and records a package import for each relevant C header. Each import
 * holds a path literal relative to the folder of the context resource, a platform URI with linked
 * folders resolved, and the namespace computed by CHeaderResource. initialize must be called
 * before the visit, since it sets both the context path and the target set. visit returns true, so
 * the walk descends into every container.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.syvilia.base.types.scoping.IPackageImport2URIMapper.PackageImport;
import com.syvilia.sct.domain.c.runtime.fileextensions.CDomainFileExtensions;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class CHeaderToPackageImportVisitor implements IResourceVisitor{

	private Set<PackageImport> mapping;
	private IPath contextPath;
	private LinkedFolderResolver linkedFolderResolver = new LinkedFolderResolver();
	
	public void initialize(Resource context, Set<PackageImport> mapping) {
		initContext(context);
		this.mapping = mapping;
	}
	
	@Override
	public boolean visit(IResource resource) throws CoreException {
		if(resource instanceof IFile 
			&& CDomainFileExtensions.isRelevantImport(resource.getName(), resource.getProject().getName())) {
			
			String importLiteral = createContextAwareImportLiteral(resource.getFullPath(), contextPath);
			URI importURI = createEnvironmentAwareImportURI(resource);
			String importNamespace = CHeaderResource.computePackageName((IFile) resource);
			mapping.add(new PackageImport(importLiteral, importURI, importNamespace));
		}
		return true;
	}

	/**
	 * create a URI which can be resolved independent of modelling environment and workspace
	 */
	public URI createEnvironmentAwareImportURI(IResource resource) {
		// Linked resources are first mapped through LinkedFolderResolver, and the true flag
		// percent-encodes the path.
		return URI.createPlatformResourceURI(linkedFolderResolver.resolve(resource).getFullPath().toString(), true);
	}

	protected void initContext(Resource context) {
		// trimSegments(1) drops the context file's name, so imports are relative to its folder.
		URI contextFolder = context.getURI().trimSegments(1);
		this.contextPath = createContextPath(contextFolder);
	}

	protected IPath createContextPath(URI contextFolder) {
		return Path.fromOSString(contextFolder.toPlatformString(true));
	}

	protected String createContextAwareImportLiteral(IPath importFullPath,
			IPath contextPath) {
		// Produces .. segments when the header lies outside the context folder; for example,
		// context /p/models and header /p/inc/a.h give ../inc/a.h. toPortableString always uses
		// forward slashes.
		IPath relativePathToImport = importFullPath.makeRelativeTo(contextPath);
		return relativePathToImport.toPortableString();
	}

}

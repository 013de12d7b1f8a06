/*
 * Creates CHeaderResource instances through the injector of the registered C domain, so their
 * injected fields are filled. For projects with the CDT C++ nature, the injector is requested with
 * that nature as an option. The project is taken from the URI's workspace file or, failing that,
 * from the project name in the URI query, the same way CHeaderResource reads file URIs. Returns
 * null when the C domain is not registered.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.google.inject.Injector;
import com.syvilia.sct.commons.EmfUriUtil;
import com.syvilia.sct.domain.extension.DomainRegistry;
import com.syvilia.sct.domain.extension.IDomain;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.resource.IResourceFactory;

/**
 * Factory for {@link CHeaderResource} instances
 */
public class CHeaderResourceFactory implements IResourceFactory {

	public Resource createResource(URI uri) {
		IDomain domain = DomainRegistry.getDomain("com.syvilia.domain.c");
		if (domain != null) {
			Injector injector = projectHasCPPNature(uri) ? getInjector(domain, "org.eclipse.cdt.core.ccnature") : getInjector(domain);
			Resource resource = injector.getInstance(CHeaderResource.class);
			resource.setURI(uri);
			return resource;
		}
		return null;
	}

	private boolean projectHasCPPNature(URI uri) {
		IFile file = EmfUriUtil.toFile(uri);
		IProject project = null;
		if(file != null) {
			project = file.getProject();
		} else {
			String projectName = uri.query();
			if(projectName != null) {
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			}
		}
		if(project != null) {
			return hasCPPNature(project);
		}
		return false;
	}
	
	/**
	 * A CoreException, which Eclipse raises for a project that does not exist or is not open, is
	 * printed and treated as no C++ nature.
	 */
	protected boolean hasCPPNature(IProject project) {
		try {
			return project.hasNature("org.eclipse.cdt.core.ccnature");
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	protected Injector getInjector(IDomain domain, String... options) {
		return domain.getInjector("com.syvilia.sct.resource", options);
	}

}

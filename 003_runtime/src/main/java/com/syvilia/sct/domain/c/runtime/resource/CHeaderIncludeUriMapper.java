/*
 * Resolves C header imports for a model resource into PackageImport entries with URI and
 * namespace. Candidates come from two sources: headers found by walking the CDT source folders of
 * the context's project, and headers found on the project's configured include paths. Include-path
 * results are cached per context resource. Every lookup assumes the context resource is backed by
 * a workspace file. getAllImports and findPackageImport check this before going on.
 */
package com.syvilia.sct.domain.c.runtime.resource;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper.PackageImport;
import com.syvilia.sct.domain.c.runtime.fileextensions.CDomainFileExtensions;
import com.syvilia.sct.model.stext.scoping.AbstractPackageImportUriMapper;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.IScannerInfoProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.xtext.util.IResourceScopeCache;

@Singleton
public class CHeaderIncludeUriMapper extends AbstractPackageImportUriMapper {

	@Inject
	protected IResourceScopeCache externalImportCache;
	
	@Inject
	protected Provider<CHeaderToPackageImportVisitor> visitorProvider;

	@Override
	public Set<PackageImport> getAllImports(Resource context) {
		// A LinkedHashSet keeps project headers ahead of include-path headers and drops duplicate
		// entries.
		Set<PackageImport> result = new LinkedHashSet<>();
		if (WorkspaceSynchronizer.getFile(getContextResource(context)) == null) {
			return result;
		}
		result.addAll(getProjectPackageImports(getContextResource(context)));
		result.addAll(getCDTIncludePathsPackageImports(getContextResource(context)));
		return result;
	}

	/**
	 * Decides by file suffix alone, for example "util.h" when "h" is in the extension list. The
	 * resource and the file's existence play no part.
	 */
	@Override
	public boolean canHandle(Resource context, String packageImport) {
		for (String extension : CDomainFileExtensions.CPP_FILE_EXTENSIONS) {
			if (packageImport.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Optional<PackageImport> findPackageImport(Resource context, String packageImport) {
		IFile file = WorkspaceSynchronizer.getFile(getContextResource(context));
		// The context resource is not backed by a workspace file, so there is nothing to resolve
		// against.
		if (file == null) {
			return Optional.empty();
		}
		// Include-path entries are matched first, by exact import literal, so a header reachable
		// both there and next to the context file resolves to the include-path entry.
		Set<PackageImport> allImports = getCDTIncludePathsPackageImports(getContextResource(context));
		for (PackageImport current : allImports) {
			if (current.getName().equals(packageImport)) {
				return Optional.of(current);
			}
		}
		// Fallback resolves the literal relative to the context file's folder, e.g. context
		// /proj/src/m.sct with "inc/a.h" gives /proj/src/inc/a.h.
		IPath importPath = file.getFullPath().removeLastSegments(1).append(packageImport);
		IFile wsFile = ResourcesPlugin.getWorkspace().getRoot().getFile((importPath));
		if (!wsFile.exists() || !CDomainFileExtensions.isRelevantImport(wsFile.getName(), wsFile.getProject().getName()))
			return Optional.empty();

		URI importURI = visitorProvider.get().createEnvironmentAwareImportURI(wsFile);
		String importNamespace = CHeaderResource.computePackageName(wsFile);
		
		return Optional.of(new PackageImport(packageImport, importURI, importNamespace));
	}

	/**
	 * Requires a workspace-backed context, since getProject dereferences the workspace file
	 * directly. A project that no longer exists yields an empty set.
	 */
	protected Set<PackageImport> getProjectPackageImports(Resource context) {
		IProject project = getProject(getContextResource(context));
		if (!project.exists()) {
			return Sets.newHashSet();
		}

		Set<PackageImport> packageImports = new LinkedHashSet<PackageImport>();
		CHeaderToPackageImportVisitor visitor = visitorProvider.get();
		// The visitor is created fresh from the provider and is given the result set, so it fills
		// packageImports while it walks each source folder.
		visitor.initialize(getContextResource(context), packageImports);
		try {
			for (IResource sourceFolder : getSourceFolders(project)) {
				sourceFolder.accept(visitor);
			}
		} catch (CoreException e) {
			// On a CoreException the imports collected before the failure are still returned.
			e.printStackTrace();
		}
		return packageImports;
	}

	protected List<IResource> getSourceFolders(IProject project) throws CModelException {
		ICProject cProject = CCorePlugin.getDefault().getCoreModel().getCModel().getCProject(project.getName());
		ISourceRoot[] allSourceRoots = cProject.getAllSourceRoots();
		List<IResource> sourceFolders = Lists.newArrayList();
		// Source roots with no workspace resource are skipped.
		for (ISourceRoot sourceRoot : allSourceRoots) {
			if (sourceRoot.getResource() != null) {
				sourceFolders.add(sourceRoot.getResource());
			}
		}
		return sourceFolders;
	}

	protected Set<PackageImport> getCDTIncludePathsPackageImports(Resource context) {
		// The walk below runs inside the resource-scope cache under this class as key, so repeat
		// calls for the same context reuse the stored set until the cache drops it.
		return externalImportCache.get(CHeaderIncludeUriMapper.class, getContextResource(context),
				new Provider<Set<PackageImport>>() {
					@Override
					public Set<PackageImport> get() {
						Set<PackageImport> files = new LinkedHashSet<PackageImport>();
						List<String> systemIncludePathes = getExternalIncludePathes(
								getProject(getContextResource(context)));
						for (String directory : systemIncludePathes) {
							// The include directory is passed both as the folder to scan and as
							// the root the import literals are made relative to.
							collectExternalImports(
									getContextProjectName(getContextResource(context)),
									directory, directory, files);
						}
						return files;
					}

				});
	}

	protected String getContextProjectName(Resource context) {
		return WorkspaceSynchronizer.getFile(getContextResource(context)).getProject().getName();
	}

	protected List<String> getExternalIncludePathes(IProject project) {
		IScannerInfoProvider provider = CCorePlugin.getDefault().getScannerInfoProvider(project);
		if (provider != null) {
			return getIncludePaths(project, provider);
		}
		return Lists.newArrayList();
	}

	/**
	 * When the provider has no scanner info for the project, the list stays empty.
	 */
	protected List<String> getIncludePaths(IProject project, IScannerInfoProvider provider) {
		List<String> includePathes = Lists.newArrayList();
		IScannerInfo scanInfo = provider.getScannerInformation(project);
		if (scanInfo != null) {
			for (String includePath : scanInfo.getIncludePaths()) {
				includePathes.add(includePath);
			}
			return includePathes;
		}
		return includePathes;
	}

	/**
	 * contextPath stays the include root through the recursion, so /usr/include/sys/types.h under
	 * root /usr/include gets the literal "sys/types.h".
	 */
	protected void collectExternalImports(String project, String directory, String contextPath,
			Set<PackageImport> headerFiles) {
		File[] listedFiles = new File(directory).listFiles();
		// listFiles returns null when the path is not a readable directory, which ends this branch
		// quietly.
		if (listedFiles == null) {
			return;
		}
		for (File file : listedFiles) {
			String absoluteFilePath = file.getAbsolutePath();
			if (file.isDirectory()) {
				collectExternalImports(project, absoluteFilePath, contextPath, headerFiles);
			} else if (CDomainFileExtensions.isRelevantImport(file.getName(), project)) {
				String importLiteral = Path.fromOSString(absoluteFilePath).makeRelativeTo(Path.fromOSString(contextPath))
						.toPortableString();

				IPath path = new Path(file.getAbsolutePath());
				IFile fileForLocation = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
				// Headers that map to an existing workspace file get a platform resource URI. All
				// others are treated as system headers with a plain file URI.
				if (fileForLocation != null && fileForLocation.exists())
					headerFiles.add(createWorkspaceInclude(project, file, fileForLocation, importLiteral));
				else
					headerFiles.add(createSystemInclude(project, file, importLiteral));
			}
		}
	}

	/**
	 * The project name is appended as the URI query, and the namespace is the bare file name, e.g.
	 * "stdio.h" becomes "stdio".
	 */
	protected IncludePathImport createSystemInclude(String project, File importFile, String importLiteral) {
		return new IncludePathImport(importLiteral,
				URI.createFileURI(importFile.getAbsolutePath()).appendQuery(project),
				Files.getNameWithoutExtension(importFile.getName()));
	}

	protected IncludePathImport createWorkspaceInclude(String project, File file, IFile fileForLocation, String importLiteral) {
		URI importURI = createEnvironmentAwareImportURI(project, file, fileForLocation);
		return new IncludePathImport(importLiteral, importURI, CHeaderResource.computePackageName(fileForLocation));
	}

	/**
	 * Enhance the given src URI with necessary parameters.
	 * 
	 * @param project
	 *            Project name the given file belongs to
	 * @param file
	 *            File representation (java.io.File) of the given (do NOT create
	 *            IFile objects of the resource inside this method)
	 * @param fileForLocation
	 *            Workspace file of the given file
	 * @return the enhanced URI
	 */
	protected URI createEnvironmentAwareImportURI(String project, File file, IFile fileForLocation) {
		// Only fileForLocation is used in this body. The resulting URI is built from its workspace
		// full path, with the path encoded.
		return URI.createPlatformResourceURI(fileForLocation.getFullPath().toString(), true);
	}

	/**
	 * Throws if the context resource is not backed by a workspace file, so callers check that
	 * first.
	 */
	protected IProject getProject(Resource context) {
		return WorkspaceSynchronizer.getFile(getContextResource(context)).getProject();
	}
}

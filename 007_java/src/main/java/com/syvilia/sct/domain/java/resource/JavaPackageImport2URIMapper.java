/*
 * Resolves imports in a resource to Java types that the JDT search engine finds in the Java
 * project owning that resource. Matches go through PackageImportListBasedAcceptor, which keeps
 * public, accessible types and gives each a URI. Workspace sources get a platform resource URI,
 * jars an archive URI and JDK modules a jrt: URI, the last two carrying the project name as query.
 * findPackageImport looks up one dotted name inside an exclusive run on the shared editing domain,
 * while getAllImports lists every type directly.
 */
package com.syvilia.sct.domain.java.resource;

import com.google.inject.Inject;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.sct.model.stext.scoping.AbstractPackageImportUriMapper;

import java.lang.reflect.Modifier;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;
import org.eclipse.jdt.internal.core.JrtPackageFragmentRoot;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * The Mapper scans workspace java projects and jdk modules and creates uris for
 * every public and accessible type. The package lookup uses
 * {@link SearchEngine}.
 */
@SuppressWarnings("restriction")
public class JavaPackageImport2URIMapper extends AbstractPackageImportUriMapper
		implements IPackageImport2URIMapper {

	@Inject protected IQualifiedNameConverter converter;
	
	public static class JavaPackageImport extends PackageImport {
		/**
		 * The search match this import came from; null when the three-argument constructor was
		 * used.
		 */
		protected TypeNameMatch originalMatch;
		
		public JavaPackageImport(String name, URI uri, String namespace) {
			super(name, uri, namespace);
		}
		
		public JavaPackageImport(String name, URI uri, String namespace, TypeNameMatch originalMatch) {
			super(name, uri, namespace);
			this.originalMatch = originalMatch;
		}
		
		public TypeNameMatch getOriginalMatch() {
			return originalMatch;
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public Optional<PackageImport> findPackageImport(final Resource context,
			final String packageImport) {
		final SearchEngine searchEngine = new SearchEngine();

		// A null or empty import string skips the search and ends with an empty result.
		if (packageImport != null && !packageImport.isEmpty())
			try {
				// runExclusive on the shared editing domain lets only one lookup hold the domain
				// at a time; it returns Object, hence the unchecked cast.
				return (Optional<PackageImport>) TransactionUtil.runExclusive(getSharedEditingDomain(),
						new RunnableWithResult.Impl<Optional<PackageImport>>() {
							@Override
							public void run() {
								IJavaSearchScope scope = SearchEngine
										.createJavaSearchScope(new IJavaElement[] { JavaCore
												.create(WorkspaceSynchronizer.getFile(getContextResource(context)).getProject()) });

								QualifiedName qualifiedName = converter.toQualifiedName(packageImport);
								PackageImportListBasedAcceptor acceptor = new PackageImportListBasedAcceptor(getProjectName(context));
								try {
									// All segments but the last form the package pattern and the
									// last one the type pattern, e.g. "java.util.List" searches
									// package "java.util" for type "List";
									// WAIT_UNTIL_READY_TO_SEARCH blocks until indexing is done.
									searchEngine.searchAllTypeNames(qualifiedName.skipLast(1).toString().toCharArray(), 
											SearchPattern.R_PATTERN_MATCH, 
											qualifiedName.getLastSegment().toCharArray(), 
											SearchPattern.R_PATTERN_MATCH, 
											IJavaSearchConstants.TYPE, 
											scope , acceptor, 
											IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, null);
									if (acceptor.getResult().size() > 0) {
										// The result is a fresh HashSet, so when several types
										// match, which one is returned is not defined.
										setResult(Optional.of(acceptor.getResult().iterator().next()));
									} else {
										setResult(Optional.empty());
									}
								} catch (CoreException e1) {
									e1.printStackTrace();
									setResult(Optional.empty());
								}
							} 
							
						});
			} catch (InterruptedException e) {
				e.printStackTrace();
				return Optional.empty();
			}

		return Optional.empty();
	}

	@Override
	public Set<PackageImport> getAllImports(final Resource context) {
		final SearchEngine searchEngine = new SearchEngine();
		IJavaProject javaProject = JavaCore.create(WorkspaceSynchronizer.getFile(getContextResource(context)).getProject());
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { javaProject });
		final PackageImportListBasedAcceptor requestor = new PackageImportListBasedAcceptor(getProjectName(context));
		try {
			// Matches every type in every package of the project scope; FORCE_IMMEDIATE_SEARCH
			// searches the index as it stands instead of waiting.
			searchEngine.searchAllTypeNames("*".toCharArray(), 
					SearchPattern.R_PATTERN_MATCH, "*".toCharArray(),
					SearchPattern.R_PATTERN_MATCH, IJavaSearchConstants.TYPE, scope, requestor,
					IJavaSearchConstants.FORCE_IMMEDIATE_SEARCH, null);
		} catch (CoreException e1) {
			e1.printStackTrace();
		}
		// After a CoreException the types collected up to the failure are still returned.
		return requestor.getResult();
	}

	protected String getProjectName(Resource contextResource) {
		return WorkspaceSynchronizer.getFile(getContextResource(contextResource)).getProject().getName();
	}

	/**
	 * The editing domain that the domains share, in which the import searches run one at a time.
	 */
	protected TransactionalEditingDomain getSharedEditingDomain() {
		return JRTFilesystemURIHandlerFix.getSharedDomain();
	}

	protected static class PackageImportListBasedAcceptor extends TypeNameMatchRequestor {

		Set<JavaPackageImport> result = new HashSet<>();
		private String contextProject;

		public PackageImportListBasedAcceptor(String contextProject) {
			this.contextProject = contextProject;
		}

		@Override
		public void acceptTypeNameMatch(TypeNameMatch match) {
			// Keeps only types the access rules allow that carry the public modifier; archive
			// roots get archive or jrt URIs, workspace roots get resource URIs, and external
			// non-archive roots are dropped.
			if ((match.getAccessibility() == IAccessRule.K_ACCESSIBLE)
					&& ((match.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC)) {
				if (match.getPackageFragmentRoot().isArchive()) {
					addArchiveUriImport(match);
				} else if (!match.getPackageFragmentRoot().isExternal()) {
					addResourceUriImport(match);
				}
			}
		}

		protected void addResourceUriImport(TypeNameMatch match) {
			IResource resource = match.getType().getResource();
			// Uses the workspace path of the type's file, without the project query that archive
			// imports get.
			result.add(new JavaPackageImport(match.getFullyQualifiedName(), 
					URI.createPlatformResourceURI(resource.getFullPath().toString(), true), 
					match.getPackageName(), match));
		}

		protected void addArchiveUriImport(TypeNameMatch match) {
			List<String> segments = new ArrayList<>();
			// Segments are the package parts plus the class file name, e.g. java.util and List
			// give [java, util, List.class].
			segments.addAll(Arrays.asList(match.getPackageName().split("\\.")));
			segments.add(match.getSimpleTypeName()+".class");
			IPackageFragmentRoot packageFragmentRoot = match.getPackageFragmentRoot();
			URI resourceUri = null;
			if (packageFragmentRoot instanceof JrtPackageFragmentRoot){
				/*
				 * JRT java modules have no file-based archive location,
				 * so a JRT file system URI (jrt:/modules/...) is used.
				*/
				FileSystem jrtFileSystem = FileSystems.getFileSystem(java.net.URI.create("jrt:/"));
				Path objClassFilePath = jrtFileSystem.getPath("modules", 
						new String(((JrtPackageFragmentRoot)packageFragmentRoot).getModule().name()), 
						match.getFullyQualifiedName().replace('.', '/')+".class");
				java.net.URI classFileURI = objClassFilePath.toUri();
				// The module name and the type's dotted name form the path, e.g.
				// jrt:/modules/java.base/java/util/List.class, with the project name appended as
				// query.
				resourceUri = URI.createURI(classFileURI.toString()).appendQuery(contextProject);
			}else{
				resourceUri = ArchiveURI.create(match.getPackageFragmentRoot(), segments).appendQuery(contextProject);
			}
			// The query is dropped for the existence check, so only class files the global URI
			// converter can find are added; jrt: URIs are answered by the jrt handler once it has
			// been installed there.
			if (URIConverter.INSTANCE.exists(resourceUri.trimQuery(), null)) {
				result.add(new JavaPackageImport(match.getFullyQualifiedName(), resourceUri, 
						match.getPackageName(), match));
			}
		}

		public Set<PackageImport> getResult() {
			// Returns a copy typed as a set of PackageImport, so callers cannot change the
			// collected matches.
			return new HashSet<>(result);
		}
	}

}

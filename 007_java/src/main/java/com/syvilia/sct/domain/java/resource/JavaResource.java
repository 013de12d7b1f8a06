/*
 * Loads Java types into a types-model resource, producing one Package that holds the transformed
 * types. For a workspace source file it reads the compilation unit, names the package after its
 * package declaration and hands each top-level type to the injected transformation. For an archive
 * or `jrt` URI it looks the class up by name in the context project and transforms that binary
 * type. The context project travels as the URI query: it is stripped while the base load runs and
 * restored afterwards. Model exceptions are only printed, so the resource may stay empty or partly
 * filled.
 */
package com.syvilia.sct.domain.java.resource;

import com.google.inject.Inject;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypesFactory;
import com.syvilia.sct.domain.java.resource.trafo.JavaToTypesTransformation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public class JavaResource extends ResourceImpl {

	/**
	 * Used both by the factory to find the domain and as the domain ID stamped on every package
	 * created here.
	 */
	public static final String DOMAIN_ID = "com.syvilia.domain.java";
	
	@Inject
	private JavaToTypesTransformation trafo;
	/**
	 * Name of the workspace project used to find archive and `jrt` types; set from the URI query
	 * or replaced by the file's own project on a platform load.
	 */
	private String project;
	
	@Override
	public void load(Map<?, ?> options) throws IOException {
		// the query holds the context project; load without it and put it back afterwards
		if (uri.hasQuery()) {
			// The finally block restores the query even when the base load throws, so the URI
			// keeps naming its context project.
			try {
				uri = getURI().trimQuery();
				super.load(options);	
			} finally {
				uri = getURI().appendQuery(getContextProject());
			}
		} else {
			super.load(options);	
		}
		
		
		
	}
	
	@Override
	protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		
		// The transformation receives this resource's URI before any type is created.
		trafo.setURI(getURI());
		try {
			if (uri.isPlatformResource()) {
				IResource iResource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(uri.toPlatformString(true)));
				Assert.isTrue(iResource.exists());
				// Projects without the Java nature leave the resource empty.
				if(iResource.getProject().getNature(JavaCore.NATURE_ID) == null){
					return;
				}
				//set project for uri
				this.project = iResource.getProject().getName();
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
				IJavaElement javaElement = JavaCore.create(file);
				// Any element other than a compilation unit adds nothing.
				if(javaElement instanceof ICompilationUnit){
					ICompilationUnit cu = (ICompilationUnit) javaElement;
					String packageName = getPackageName(cu);
					Package rootPackage = createPackage(packageName);
					// Only top-level types are passed, and all of them share the one root package.
					for(IType iType : cu.getTypes()){
						trafo.createType(rootPackage, iType, cu);
					}
					getContents().add(rootPackage);
				}
			} else if(uri.isArchive() || "jrt".equals(uri.scheme())) {
				//get Project
				IWorkspaceRoot workRoot = ResourcesPlugin.getWorkspace().getRoot();
				IProject project = workRoot.getProject(this.project);
				IJavaProject javaProject = JavaCore.create(project);
				// The lookup depends on the project name already being set by the factory or an
				// earlier load.
				IType iType = javaProject.findType(classNameFromUri(uri));
				if(iType == null){
					return;
				}
				Package rootPackage = createPackage(getPackageName(iType));
				// A binary type has no compilation unit, so it serves as its own context.
				trafo.createType(rootPackage, iType, iType);
				getContents().add(rootPackage);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Example: `jrt:/modules/java.base/java/lang/String.class` gives segments [modules, java.base,
	 * java, lang, String.class]. Dropping "modules" and the module name joins to
	 * "java.lang.String.class", and removing the first ".class" gives "java.lang.String".
	 */
	protected String classNameFromUri(URI uri) {
		List<String> segments = new ArrayList<String>(uri.segmentsList());
		if ("jrt".equals(uri.scheme())) {
			if ("modules".equals(uri.segment(0))) 
				segments.remove(0);
			segments.remove(0);
		}
		
		return String.join(".", segments).replaceFirst("\\.class", "");
	}
	
	protected String getPackageName(ICompilationUnit compilationUnit) throws JavaModelException{
			
		 	// A file in the default package gives an empty package name.
		 	if(compilationUnit.getPackageDeclarations().length > 0){
		 		return compilationUnit.getPackageDeclarations()[0].getElementName();
		 	}
		 	else{
		 		return "";
		 	}
	}

	protected String getPackageName(IType type) {
		// The qualifier is everything before the last dot, so "java.util.Map" gives "java.util".
		return Signature.getQualifier(type.getFullyQualifiedName());
	}
	
	

	protected Package createPackage(String name){
		Package result = TypesFactory.eINSTANCE.createPackage();
		result.setDomainID(DOMAIN_ID);
		result.setName(name);
		return result;
	}

	/**
	 * Receives the URI query from the factory; it may be null when the URI has none.
	 */
	public void setContextProject(String query) {
		this.project = query;
	}
	
	public String getContextProject() {
		return this.project;
	}
	
}

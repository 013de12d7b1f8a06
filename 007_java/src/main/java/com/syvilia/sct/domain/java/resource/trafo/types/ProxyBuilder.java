/*
 * Builds unresolved EMF proxies for Java types, which a Java resource can load later. The type is
 * found in a Java project and its location picks one of three URI shapes. A module image yields a
 * `jrt` class-file URI, and a jar yields an archive URI; both carry the project name as query and
 * the qualified name as fragment. A source file yields a platform resource URI with only a
 * fragment. The proxy is a COMPLEX_TYPE instance holding that URI, so nothing is resolved until
 * first access.
 */
package com.syvilia.sct.domain.java.resource.trafo.types;

import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.sct.domain.java.resource.ArchiveURI;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.core.JrtPackageFragmentRoot;
import org.eclipse.xtext.xbase.lib.Exceptions;

public class ProxyBuilder {

	public Type build(String typeName, IJavaProject project) {
		try {
			
		IType type;
			type = project.findType(typeName);

		// Returns null when the name is not on the project's classpath.
		if (type == null)
			return null;

		URI typeUri = getURI(project.getProject().getName(), type, typeName);
		
		return (Type) createProxy(TypesPackage.Literals.COMPLEX_TYPE, typeUri);
		} catch (Throwable _e) {
			// Rethrows checked model exceptions without declaring them.
			throw Exceptions.sneakyThrow(_e);
		}
	}

	protected URI getURI(String contextProject, IType type, String typeName) {
		IPackageFragmentRoot packageFragmentRoot = (IPackageFragmentRoot) type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
		
		boolean isArchive = packageFragmentRoot.isArchive();
		
		if(isArchive){
			if(packageFragmentRoot instanceof JrtPackageFragmentRoot){
				FileSystem jrtFileSystem = FileSystems.getFileSystem(java.net.URI.create("jrt:/"));
				String moduleName = new String(((JrtPackageFragmentRoot) packageFragmentRoot).getModule().name());
				// Example: "java.lang.String" in module java.base becomes
				// `jrt:/modules/java.base/java/lang/String.class`, which JavaResource turns back
				// into the class name.
				String classPath = type.getFullyQualifiedName().replace(".", "/");
				String classFileName = classPath + ".class";
				
				Path objClassFilePath = jrtFileSystem.getPath("modules", moduleName, classFileName);
				java.net.URI classFileURI = objClassFilePath.toUri();
				
				return URI.createURI(classFileURI.toString()).appendQuery(contextProject).appendFragment(type.getFullyQualifiedName());
			}
			// Example: typeName "com.example.Foo" gives package segments [com, example], then
			// "Foo.class" is appended.
			List<String> segmentList = Arrays.asList(Signature.getSimpleNames(Signature.getQualifier(typeName)));
			List<String> packageSegments = new ArrayList<String>(segmentList);
			String elementName = type.getElementName();
			String classFileName = elementName + ".class";
			
			packageSegments.add(classFileName);
			URI archiveURI = ArchiveURI.create(packageFragmentRoot, packageSegments);
			archiveURI = archiveURI.appendQuery(contextProject).appendFragment(type.getFullyQualifiedName());
			
			return archiveURI;
		}
		else{	
			IResource resource = type.getResource();
			// Source types carry no query, because loading a platform resource sets the project
			// from the file itself.
			URI typeURI = URI.createPlatformResourceURI(resource.getFullPath().toString(), true).appendFragment(typeName);
			return typeURI;
		}
	}

	protected EObject createProxy(EClass eClass, URI uri) {
		// The instance comes from its package's factory, and setting the proxy URI defers loading
		// to EMF proxy resolution.
		EObject proxy = eClass.getEPackage().getEFactoryInstance().create(eClass);
		((InternalEObject) proxy).eSetProxyURI(uri);
		return proxy;
	}
}

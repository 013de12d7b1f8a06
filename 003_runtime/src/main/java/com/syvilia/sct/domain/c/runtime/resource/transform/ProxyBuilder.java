/*
 * Builds unresolved EMF proxies for C types that a header refers to but that are declared in
 * another header. Both public methods look up the declaring header in the workspace. If the header
 * is found, the proxy URI is that file's platform resource path; otherwise it is a file URI of the
 * header path carrying the context project name as its query. The fragment is a dotted qualified
 * name made of the declaring header's package name and the C++-qualified type name with :: turned
 * into dots. createProxy then instantiates an empty object of the requested EClass and attaches
 * that URI.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform;

import com.google.inject.Inject;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.sct.domain.c.runtime.resource.CHeaderResource;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeNaming;

import java.io.File;
import java.net.URI;

import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class ProxyBuilder {
  /**
   * Computes the referenced type's name from the referencing AST node; the result may contain ::
   * separators.
   */
  @Inject
  @Extension
  protected CTypeNaming _cTypeNaming;
  
  /**
   * C++ scope separator, replaced by dots to turn a qualified name into a model fragment; it is
   * used as a regex, but :: has no special characters, so it matches literally.
   */
  private final static String CPP_SEPARATOR = "::";
  
  public Type createTypeProxy(final CHeaderResource context, final String pathToDeclaringHeader, final IASTNameOwner referencingNameOwnerInHeader) {
    URI _uRI = new File(pathToDeclaringHeader).toURI();
    final URI uri = _uRI;
    // Maps the absolute header path to workspace files; the array is empty when the path lies
    // outside every project, and only the first match is used.
    IFile[] _findFilesForLocationURI = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(uri);
    final IFile[] files = _findFilesForLocationURI;
    // A workspace match that does not exist also falls through to the file URI branch.
    if (((!IterableExtensions.isNullOrEmpty(((Iterable<IFile>)Conversions.doWrapArray(files))))
       && IterableExtensions.<IFile>head(((Iterable<IFile>)Conversions.doWrapArray(files))).exists())) {
      EObject _createProxy = this.createProxy(TypesPackage.Literals.TYPE, this.createProxyURI(context, this._cTypeNaming.name(referencingNameOwnerInHeader).toString(), IterableExtensions.<IFile>head(((Iterable<IFile>)Conversions.doWrapArray(files)))));
      return ((Type) _createProxy);
    } else {
      // Fallback for headers outside the workspace: a file URI of the raw path, with the context's
      // project name as the query, the same kind of query that getContextProjectName reads back
      // when such a URI is itself a context.
      EObject _createProxy_1 = this.createProxy(TypesPackage.Literals.TYPE, this.createProxyURI(context, this._cTypeNaming.name(referencingNameOwnerInHeader), org.eclipse.emf.common.util.URI.createFileURI(pathToDeclaringHeader)).appendQuery(this.getContextProjectName(context)));
      return ((Type) _createProxy_1);
    }
  }
  
  /**
   * Same lookup and URI choice as createTypeProxy; only the EClass of the proxy differs,
   * COMPLEX_TYPE instead of TYPE.
   */
  public Type createComplexTypeProxy(final CHeaderResource context, final String pathToDeclaringHeader, final IASTNameOwner referencingNameOwnerInHeader) {
    URI _uRI = new File(pathToDeclaringHeader).toURI();
    final URI uri = _uRI;
    IFile[] _findFilesForLocationURI = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(uri);
    final IFile[] files = _findFilesForLocationURI;
    if (((!IterableExtensions.isNullOrEmpty(((Iterable<IFile>)Conversions.doWrapArray(files))))
       && IterableExtensions.<IFile>head(((Iterable<IFile>)Conversions.doWrapArray(files))).exists())) {
      EObject _createProxy = this.createProxy(TypesPackage.Literals.COMPLEX_TYPE, this.createProxyURI(context, this._cTypeNaming.name(referencingNameOwnerInHeader).toString(), IterableExtensions.<IFile>head(((Iterable<IFile>)Conversions.doWrapArray(files)))));
      return ((Type) _createProxy);
    } else {
      EObject _createProxy_1 = this.createProxy(TypesPackage.Literals.COMPLEX_TYPE, this.createProxyURI(context, this._cTypeNaming.name(referencingNameOwnerInHeader), org.eclipse.emf.common.util.URI.createFileURI(pathToDeclaringHeader)).appendQuery(this.getContextProjectName(context)));
      return ((Type) _createProxy_1);
    }
  }
  
  /**
   * Example: with package name p and type name ns::Point, the fragment is p.ns.Point on the file's
   * platform resource URI; the package name comes from the static computePackageName.
   */
  protected org.eclipse.emf.common.util.URI createProxyURI(final CHeaderResource context, final String name, final IFile file) {
    String _computePackageName = CHeaderResource.computePackageName(file);
    String _plus = (_computePackageName + ".");
    String _replaceAll = name.replaceAll(ProxyBuilder.CPP_SEPARATOR, ".");
    final String fqn = (_plus + _replaceAll);
    org.eclipse.emf.common.util.URI _createPlatformResourceURI = org.eclipse.emf.common.util.URI.createPlatformResourceURI(file.getFullPath().toOSString(), true);
    final org.eclipse.emf.common.util.URI uri = _createPlatformResourceURI.appendFragment(fqn);
    return uri;
  }
  
  /**
   * URI variant: the package name comes from the context resource's instance method, and the
   * fragment is attached to the given file URI unchanged.
   */
  protected org.eclipse.emf.common.util.URI createProxyURI(final CHeaderResource context, final String name, final org.eclipse.emf.common.util.URI file) {
    String _computePackageName = context.computePackageName(file);
    String _plus = (_computePackageName + ".");
    String _replaceAll = name.replaceAll(ProxyBuilder.CPP_SEPARATOR, ".");
    final String fqn = (_plus + _replaceAll);
    final org.eclipse.emf.common.util.URI uri = file.appendFragment(fqn);
    return uri;
  }
  
  /**
   * Creates an empty instance through the EClass's own package factory and marks it as a proxy, so
   * EMF can resolve it later against fragmentURI.
   */
  protected EObject createProxy(final EClass eClass, final org.eclipse.emf.common.util.URI fragmentURI) {
    final EObject proxy = eClass.getEPackage().getEFactoryInstance().create(eClass);
    ((InternalEObject) proxy).eSetProxyURI(fragmentURI);
    return proxy;
  }
  
  /**
   * Resolves the project name in order: first the query of the context's URI, then the project
   * holding the workspace file behind the resource; it is null when neither exists.
   */
  protected String getContextProjectName(final CHeaderResource context) {
    String _xifexpression = null;
    org.eclipse.emf.common.util.URI _uRI = context.getURI();
    String _query = null;
    if (_uRI!=null) {
      _query=_uRI.query();
    }
    final String queryProjectName = _query;
    String _xifexpression_1 = null;
    if ((queryProjectName != null)) {
      _xifexpression_1 = queryProjectName;
    } else {
      String _xblockexpression = null;
      {
        final IFile file = WorkspaceSynchronizer.getFile(context);
        IProject _xifexpression_2 = null;
        if ((file != null)) {
          _xifexpression_2 = file.getProject();
        }
        final IProject projectName = _xifexpression_2;
        String _xifexpression_3 = null;
        if ((projectName != null)) {
          _xifexpression_3 = projectName.getName();
        }
        _xblockexpression = (_xifexpression_3);
      }
      _xifexpression_1 = _xblockexpression;
    }
    _xifexpression = _xifexpression_1;
    return _xifexpression;
  }
}

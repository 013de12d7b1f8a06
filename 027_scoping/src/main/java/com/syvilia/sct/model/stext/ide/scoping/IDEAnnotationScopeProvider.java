/*
 * Serves one scope over the annotation types built by Annotations, creating it on the first
 * request and reusing it afterwards.
 */
package com.syvilia.sct.model.stext.ide.scoping;

import com.google.common.base.Objects;
import com.google.inject.Inject;
import com.syvilia.sct.model.stext.scoping.AnnotationsLibraryScopeProvider;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.Scopes;

@SuppressWarnings("all")
public class IDEAnnotationScopeProvider extends AnnotationsLibraryScopeProvider {
  @Inject
  private Annotations annotations;
  
  /**
   * Lazily filled cache; null means the scope has not been built yet.
   */
  private IScope result;
  
  /**
   * Context and reference are never read: every call after the first returns the same scope, and
   * create() runs only while the cache is null.
   */
  public IScope getScope(final Resource context, final EReference reference) {
    boolean _equals = Objects.equal(this.result, null);
    if (_equals) {
      Collection<EObject> _create = this.annotations.create();
      IScope _scopeFor = Scopes.scopeFor(_create);
      this.result = _scopeFor;
    }
    return this.result;
  }
}

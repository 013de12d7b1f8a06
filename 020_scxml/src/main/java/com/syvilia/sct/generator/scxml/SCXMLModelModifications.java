/*
 * Applies every injected model modification to a copy of a statechart, leaving the input
 * untouched. modify decides how modifyInternal runs: directly when the statechart has no
 * transactional editing domain, or else inside that domain's exclusive run. The copy is returned
 * after all modifications have been applied.
 */
package com.syvilia.sct.generator.scxml;

import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.syvilia.sct.generator.scxml.modifications.IModification;
import com.syvilia.sct.model.sgraph.Statechart;

import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.xtext.xbase.lib.Exceptions;

public class SCXMLModelModifications {
  /**
   * The injected multibound set replaces this value. The empty default applies only when the
   * object is built without injection, in which case modify returns an unmodified copy.
   */
  @Inject
  private Set<IModification> modifications = Sets.<IModification>newHashSet();
  
  public Statechart modifyInternal(final Statechart it, final Resource targetResource) {
    Statechart _xblockexpression = null;
    {
      // A deep copy through EcoreUtil, so modifications that restructure the chart never alter the
      // caller's model.
      final Statechart scCopy = EcoreUtil.<Statechart>copy(it);
      // The copy is added to the target resource before the modifications run, so they work on a
      // chart already contained there; with a null resource the copy stays detached.
      if ((targetResource != null)) {
        EList<EObject> _contents = targetResource.getContents();
        _contents.add(scCopy);
      }
      final Consumer<IModification> _function = new Consumer<IModification>() {
        public void accept(final IModification mod) {
          mod.modify(scCopy);
        }
      };
      this.modifications.forEach(_function);
      _xblockexpression = scCopy;
    }
    return _xblockexpression;
  }
  
  public Statechart modify(final Statechart statechart, final Resource targetResource) {
    try {
      Statechart _xblockexpression = null;
      {
        final TransactionalEditingDomain editingDomain = TransactionUtil.getEditingDomain(statechart);
        if ((editingDomain == null)) {
          return this.modifyInternal(statechart, targetResource);
        }
        final RunnableWithResult.Impl<Statechart> _function = new RunnableWithResult.Impl<Statechart>() {
          public void run() {
            this.setResult(SCXMLModelModifications.this.modifyInternal(statechart, targetResource));
          }
        };
        final RunnableWithResult<Statechart> runnable = _function;
        // runExclusive blocks until the runnable finishes and can throw InterruptedException; the
        // result is read only after it returns.
        editingDomain.runExclusive(runnable);
        _xblockexpression = runnable.getResult();
      }
      return _xblockexpression;
    } catch (Throwable _e) {
      // Rethrows any exception unchanged, checked ones included, without declaring them.
      throw Exceptions.sneakyThrow(_e);
    }
  }
  
  /**
   * Convenience form that leaves the copy outside any resource.
   */
  public Statechart modify(final Statechart statechart) {
    return this.modify(statechart, null);
  }
}

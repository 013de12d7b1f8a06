/*
 * Supplies the Guice bindings for SCXML generation: the generic type system and type value
 * provider, the SCXML generator and name provider, the encoding provider, and the set of model
 * modifications. configure(entry, binder) is the generator framework's entry point; it adds the
 * SCXML entry executor on top of the shared bindings that configure(binder) provides on its own.
 */
package com.syvilia.sct.generator.scxml;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;
import com.syvilia.base.types.typesystem.GenericTypeSystem;
import com.syvilia.base.types.typesystem.GenericTypeValueProvider;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.base.types.typesystem.ITypeValueProvider;
import com.syvilia.sct.generator.core.IGeneratorModule;
import com.syvilia.sct.generator.core.ISGraphGenerator;
import com.syvilia.sct.generator.core.execution.IGeneratorEntryExecutor;
import com.syvilia.sct.generator.scxml.modifications.AssignmentModification;
import com.syvilia.sct.generator.scxml.modifications.CompositeStateWithoutEntryModification;
import com.syvilia.sct.generator.scxml.modifications.EntryPointModification;
import com.syvilia.sct.generator.scxml.modifications.EventValueModification;
import com.syvilia.sct.generator.scxml.modifications.ExitPointModification;
import com.syvilia.sct.generator.scxml.modifications.IModification;
import com.syvilia.sct.generator.scxml.modifications.NamedInterfaceModification;
import com.syvilia.sct.generator.scxml.modifications.PostFixModification;
import com.syvilia.sct.generator.scxml.modifications.SubmachineModification;
import com.syvilia.sct.generator.scxml.modifications.SynchronizationModification;
import com.syvilia.sct.generator.scxml.modifications.TransitionMultipleEventModification;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.parser.IEncodingProvider;

public class SCXMLGeneratorModule implements IGeneratorModule, com.google.inject.Module {
  /**
   * The entry is not consulted, so every generator entry receives the same bindings.
   */
  public void configure(final GeneratorEntry entry, final Binder binder) {
    this.configure(binder);
    binder.bind(IGeneratorEntryExecutor.class).to(SCXMLGeneratorEntryExecutor.class);
  }
  
  public void configure(final Binder binder) {
    binder.bind(ITypeSystem.class).to(GenericTypeSystem.class);
    binder.bind(ISGraphGenerator.class).to(SCXMLGenerator.class);
    // Every qualified name injected into SCXMLExpressions and SCXMLDataModelGenerator therefore
    // comes from SCXMLNameProvider.
    binder.bind(IQualifiedNameProvider.class).to(SCXMLNameProvider.class);
    binder.bind(ITypeValueProvider.class).to(GenericTypeValueProvider.class);
    SCXMLGeneratorModule.bindModifications(binder);
    this.bindFileSystemAccess(binder);
  }
  
  /**
   * Registers each model modification as one element of the Set<IModification> that
   * SCXMLModelModifications receives by injection. Guice's Multibinder yields elements in binding
   * order, so this order is the order in which the modifications run on the statechart copy.
   * Because the method is static, it can be called from any module without an instance.
   */
  public static void bindModifications(final Binder binder) {
    final Multibinder<IModification> setBinder = Multibinder.<IModification>newSetBinder(binder, IModification.class);
    setBinder.addBinding().to(NamedInterfaceModification.class);
    setBinder.addBinding().to(SubmachineModification.class);
    setBinder.addBinding().to(AssignmentModification.class);
    setBinder.addBinding().to(SynchronizationModification.class);
    setBinder.addBinding().to(EntryPointModification.class);
    setBinder.addBinding().to(ExitPointModification.class);
    setBinder.addBinding().to(PostFixModification.class);
    setBinder.addBinding().to(EventValueModification.class);
    setBinder.addBinding().to(TransitionMultipleEventModification.class);
    setBinder.addBinding().to(CompositeStateWithoutEntryModification.class);
  }

  /**
   * Protected hook that lets a subclass change the encoding provider binding; here it binds the
   * runtime implementation.
   */
  protected void bindFileSystemAccess(final Binder binder) {
    binder.bind(IEncodingProvider.class).to(IEncodingProvider.Runtime.class);
  }
}

/*
 * Produces one C++ using-directive that brings the flow's event namespace into scope. It returns
 * an empty fragment when the generator predicate says no event namespace is needed. The name comes
 * from EventNaming.eventNamespaceName, the same call StatechartEvents uses for its namespace
 * block, so both refer to the same identifier.
 */
package com.syvilia.sct.generator.cpp.providers.eventdriven;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.GeneratorPredicate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.eventdriven.EventNaming;
import com.syvilia.sct.generator.cpp.providers.ISourceFragment;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

@SuppressWarnings("all")
public class UsingNamespaceProvider implements ISourceFragment {
  @Extension
  @Inject
  private EventNaming eventNaming;
  
  @Extension
  @Inject
  private GeneratorPredicate generatorPredicate;
  
  @Override
  public CharSequence get(final ExecutionFlow executionFlow, final IGenArtifactConfigurations artifactConfigs) {
    CharSequence _xblockexpression = null;
    {
      // The predicate alone decides whether the directive appears. Nothing in the artifact
      // configuration affects it.
      boolean _needsEventNamespace = this.generatorPredicate.needsEventNamespace(executionFlow);
      boolean _not = (!_needsEventNamespace);
      if (_not) {
        CharSequence _xifexpression = null;
        StringConcatenation _builder = new StringConcatenation();
        _xifexpression = _builder;
        return _xifexpression;
      }
      StringConcatenation _builder_1 = new StringConcatenation();
      _builder_1.append("using namespace ");
      CharSequence _eventNamespaceName = this.eventNaming.eventNamespaceName(executionFlow);
      _builder_1.append(_eventNamespaceName);
      // No line break follows the semicolon, so the surrounding template controls the layout.
      _builder_1.append(";");
      _xblockexpression = _builder_1;
    }
    return _xblockexpression;
  }
}

/*
 * Implements the core lifecycle trace hooks for Python output. Entry and exit each return an empty
 * builder, so no tracing code is emitted for any flow.
 */
package com.syvilia.sct.generator.python.submodules;

import com.syvilia.sct.model.sexec.ExecutionFlow;

import org.eclipse.xtend2.lib.StringConcatenation;

@SuppressWarnings("all")
public class TraceCode implements com.syvilia.sct.generator.core.submodules.lifecycle.TraceCode {
  public CharSequence traceEnterCode(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
  
  public CharSequence traceExitCode(final ExecutionFlow flow) {
    StringConcatenation _builder = new StringConcatenation();
    return _builder;
  }
}

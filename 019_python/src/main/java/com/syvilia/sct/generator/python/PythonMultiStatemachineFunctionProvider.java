/*
 * Maps a model operation to the Python function name the multi statemachine API calls: seven known
 * names get fixed snake_case identifiers, and any other operation goes to the injected Naming.
 */
package com.syvilia.sct.generator.python;

import com.google.inject.Inject;
import com.syvilia.base.types.Operation;
import com.syvilia.sct.generator.python.naming.Naming;

import org.eclipse.xtext.xbase.lib.Extension;

/** 
 * The Python multi sts API make uses of <i>is_active()</i> and <i>is_final()</i> functions.
 */
@SuppressWarnings("all")
public class PythonMultiStatemachineFunctionProvider {
  @Inject
  @Extension
  protected Naming _naming;
  
  public String getFunctionId(final Operation operation) {
    String _name = operation.getName();
    // Java's String switch throws on null, so an unnamed operation skips it and uses Naming
    // directly.
    if (_name != null) {
      switch (_name) {
        case "init":
          return "init";
        case "enter":
          return "enter";
        case "exit":
          return "exit";
        case "runCycle":
          // For example, runCycle becomes run_cycle.
          return "run_cycle";
        case "isActive":
          return "is_active";
        case "isStateActive":
          return "is_state_active";
        case "isFinal":
          return "is_final";
        default:
          return this._naming.identifier(operation);
      }
    } else {
      return this._naming.identifier(operation);
    }
  }
}

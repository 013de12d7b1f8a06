/*
 * Reports, as an EMF resource diagnostic, that a type name could not be resolved, using a fixed
 * message prefix. The message is built once in the constructor from the static getMessage, which
 * other code can call to produce the same text; line and column are reported as 0.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.c;

import org.eclipse.emf.ecore.resource.Resource;

@SuppressWarnings("all")
public class UnresolvableTypeProblem implements Resource.Diagnostic {
  private static String UNRESOLVED_TYPE = "Could not resolve type ";
  
  private String message;
  
  public UnresolvableTypeProblem(final String type) {
    String _message = UnresolvableTypeProblem.getMessage(type);
    this.message = _message;
  }
  
  public static String getMessage(final String type) {
    return (UnresolvableTypeProblem.UNRESOLVED_TYPE + type);
  }
  
  @Override
  public String getMessage() {
    return this.message;
  }
  
  @Override
  public String getLocation() {
    return "";
  }
  
  @Override
  public int getLine() {
    return 0;
  }
  
  @Override
  public int getColumn() {
    return 0;
  }
}

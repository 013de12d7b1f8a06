/*
 * Fixed message texts that the transformation attaches to its diagnostics, describing elements
 * that are skipped, mapped differently, or missing data.
 */
package com.syvilia.sct.uml2.transformation.logging;

@SuppressWarnings("all")
public interface ILogMessages {
  public static final String UNTRANSFORMED_NAME = "Attribute \'name\' is not transformed.";
  
  public static final String ANY_RECEIVE_EVENT = "uml2:AnyReceiveEvent is transformed to \'always\' trigger.";
  
  public static final String TIME_EVENT = "uml2:TimeEvent of kind \'absolute\' is transformed to a \'in event\' and added to the statechart Interface.";
  
  public static final String ENTRY_HINT = "uml2:PseudoState of kind \'ENTRY_POINT_LITERAL\' is transformed to an sct:Entry of kind \'INITIAL\'.";
  
  public static final String TERMINATE_NOT_TRANSFORMED = "uml2:PseudoState of kind \'Terminal\' is not transformed!";
  
  public static final String ENTRY_MUST_HAVE_NAME = "uml2:PseudoState of kind \'ENTRY_POINT_LITERAL\' has to have a name";
  
  public static final String UNSUPPORTED_INPUT_TYPE = "The input type is not supported";
  
  /**
   * Ends with "Cause: " so that the text of a cause can be appended to it directly.
   */
  public static final String EXCEPTION = "Transformation caused an exception. Cause: ";
}

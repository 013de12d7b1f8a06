/*
 * Declares mapping a UML transition to a statechart transition, rendering transitions as internal
 * specification text, and an internal-transition test.
 */
package com.syvilia.sct.uml2.transformation;

import com.syvilia.sct.model.sgraph.Transition;

import java.util.List;

public interface ITransitionTransformation {
Transition transformTransition(org.eclipse.uml2.uml.Transition t);
String transformInternalSpecification(List<org.eclipse.uml2.uml.Transition> transitions);
boolean isInternalTransition(org.eclipse.uml2.uml.Transition t);
}

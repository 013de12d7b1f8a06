/*
 * Declares rendering a trigger list and a guard constraint as text.
 */
package com.syvilia.sct.uml2.transformation;

import java.util.List;

import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Trigger;

public interface ITriggerTransformation {
String transformTriggers(List<Trigger> triggers);
String transformGuard(Constraint guard);
}

/*
 * Declares conversions of a UML behavior, an action set's declarations and a single action
 * reference into strings.
 */
package com.syvilia.sct.uml2.transformation;

import java.util.Set;

import org.eclipse.uml2.uml.Action;
import org.eclipse.uml2.uml.Behavior;

public interface IActionTransformation {
	public String transformAction(Behavior b);
	public String transformActionsDeclaration(Set<Action> actions);
	public String transformActionReference(Action action);
}

/*
 * Declares processing a state machine's properties, and rendering a property set as text.
 */
package com.syvilia.sct.uml2.transformation;

import java.util.Set;

import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.StateMachine;

public interface IPropertyTransformation {
public void transformProperties(StateMachine stateMachine);
public String transformProperties(Set<Property> set);
}

/*
 * Declares converting a UML state machine into a statechart, optionally with a given resource, and
 * saving either a statechart or a resource.
 */
package com.syvilia.sct.uml2.transformation;

import com.syvilia.sct.model.sgraph.Statechart;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.uml2.uml.StateMachine;

public interface IStatemachineTransformation {
public Statechart transformStatemachine(StateMachine statemachine,Resource resource);
public Statechart transformStatemachine(StateMachine statemachine);
public void saveStatechart(Statechart statechart);
public void saveStatechart(Resource resource);
}

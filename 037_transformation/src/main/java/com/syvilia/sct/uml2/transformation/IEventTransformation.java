/*
 * Declares declaration text for UML event sets and reference text for single events.
 */
package com.syvilia.sct.uml2.transformation;

import java.util.Set;

import org.eclipse.uml2.uml.Event;

public interface IEventTransformation {
String transformEventsDeclaration(Set<Event> event);
String transformEventReference(Event event);
}

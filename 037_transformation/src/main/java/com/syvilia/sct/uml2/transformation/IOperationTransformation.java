/*
 * Declares operation declarations built from a model object, and text for a UML operation set.
 */
package com.syvilia.sct.uml2.transformation;

import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Operation;

public interface IOperationTransformation {
void transformOperationsDeclarations(EObject context);
String transformOperations(Set<Operation> set);
}

/*
 * Declares building a types package from a set of UML types.
 */
package com.syvilia.sct.uml2.transformation;

import java.util.Set;

import org.eclipse.uml2.uml.Type;

public interface ITypeTransformation {
com.syvilia.base.types.Package defineTypes(Set<Type> types);
}

/*
 * Declares resolving a typed element's type and returning a custom types string.
 */
package com.syvilia.sct.uml2.transformation;

import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.TypedElement;

public interface ICustomTypeTransformation {
Type transformType(TypedElement tpe);
String customTypes();
}

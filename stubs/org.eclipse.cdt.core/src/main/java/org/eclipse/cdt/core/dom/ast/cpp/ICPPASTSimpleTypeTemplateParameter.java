/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a type parameter of a template, `typename
 * T` or `class T`.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;

public interface ICPPASTSimpleTypeTemplateParameter extends ICPPASTTemplateParameter, IASTNameOwner {

	IASTName getName();
}

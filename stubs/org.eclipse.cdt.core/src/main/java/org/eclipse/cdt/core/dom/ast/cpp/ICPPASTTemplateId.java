/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a template name with its arguments,
 * `vector<int>`.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.core.dom.ast.IASTNode;

public interface ICPPASTTemplateId extends IASTName, IASTNameOwner {

	IASTName getTemplateName();

	/** Type arguments as {@link ICPPASTTypeId}s, the others as expressions. */
	IASTNode[] getTemplateArguments();
}

/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: `extern "C" { ... }` (or `extern "C"`
 * before one declaration).
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;

public interface ICPPASTLinkageSpecification extends IASTDeclaration {
}

/*
 * Declares writing scopes into a statechart, building a types package and clearing scope state.
 */
package com.syvilia.sct.uml2.transformation;

import com.syvilia.sct.model.sgraph.Statechart;

public interface IContextTransformation {
public void writeScope(Statechart sc);
public com.syvilia.base.types.Package writePackage();
public void clearScope();
}

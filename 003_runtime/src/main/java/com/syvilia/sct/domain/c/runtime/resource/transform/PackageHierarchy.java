/*
 * Collects the names of the C++ namespaces and composite types that enclose a declaration
 * specifier, outermost first. The constructor starts the walk at the specifier's parent, so the
 * specifier's own name is never a segment. buildPath recurses up to the root before it appends
 * anything, which puts outer names ahead of inner ones.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform;

import java.util.List;
import java.util.Objects;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamespaceDefinition;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;

/**
 * Utility class, used to represent the package hierarchy of 
 * an semantic element. Segments are parent elements. 
 */
@SuppressWarnings("all")
public class PackageHierarchy {
  
  /**
   * Filled by buildPath; each call appends to the existing entries, so building a second time adds
   * the segments again.
   */
  protected List<String> segments = CollectionLiterals.<String>newArrayList();
  
  public PackageHierarchy(final IASTDeclSpecifier it) {
    this.buildPath(it.getParent());
  }
  
  /**
   * Example: a declaration specifier inside struct B inside namespace a yields [a, B], since the
   * simple declarations and the translation unit in the chain contribute no name.
   */
  public void buildPath(final IASTNode node) {
    IASTNode _parent = node.getParent();
    boolean _tripleNotEquals = (_parent != null);
    if (_tripleNotEquals) {
      this.buildPath(node.getParent());
    }
    String _xifexpression = null;
    if ((node instanceof ICPPASTNamespaceDefinition)) {
      _xifexpression = ((ICPPASTNamespaceDefinition)node).getName().toString();
    } else {
      _xifexpression = "";
    }
    String name = _xifexpression;
    String _xifexpression_1 = null;
    // A composite type name replaces the namespace result; every other node kind keeps the empty
    // name computed above.
    if ((node instanceof ICPPASTCompositeTypeSpecifier)) {
      _xifexpression_1 = ((ICPPASTCompositeTypeSpecifier)node).getName().toString();
    } else {
      _xifexpression_1 = name;
    }
    name = _xifexpression_1;
    // Names that print as empty are skipped, so unnamed scopes add no segment.
    boolean _notEquals = (!Objects.equals(name, ""));
    if (_notEquals) {
      this.segments.add(name);
    }
  }
  
  public List<String> getSegments() {
    return this.segments;
  }
}

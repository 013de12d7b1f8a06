/*
 * Computes names for CDT AST nodes of C declarations, including synthetic names for composite and
 * enumeration specifiers that have no tag name. Each public operation is a dispatcher that picks a
 * protected overload by checking the runtime type in a fixed order, and throws
 * IllegalArgumentException for arguments it has no branch for. name is the main entry point: named
 * and elaborated specifiers and declarators give their written name. An unnamed composite or enum
 * specifier is instead named through anonymousName from the declaration it sits in, and
 * anonymousName may call name again on enclosing nodes.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.c;

import com.syvilia.sct.domain.c.runtime.resource.NameToIdConverter;

import java.util.Arrays;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNameOwner;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTLinkageSpecification;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

/**
 * Naming component to handle namings for a set of concrete C entities form
 * CDT AST -> e.g. CompositTypeSpecifier or SimpleDeclarations.
 */
@SuppressWarnings("all")
public class CTypeNaming {
  /**
   * Appended to every synthetic name derived from a declarator; for example, typedef struct { int
   * x; } Point; names the struct Point$0.
   */
  public final static String ANONYMOUS_TYPE_SUFFIX = "$0";
  
  /**
   * Returned when no name can be derived: for translation units, generic nodes and declarations
   * without declarators.
   */
  public final static String ANONYMOUS_NAME = "";
  
  /**
   * Joins an enclosing name and a declarator name in synthetic names.
   */
  public final static String FQN_SEP = "$";
  
  @Extension
  protected NameToIdConverter converter = new NameToIdConverter();
  
  public CTypeNaming() {
  }
  
  /**
   * An enum with no tag name prints as an empty string, and that is what marks it as needing a
   * synthetic name.
   */
  protected boolean _needsAnonymousName(final IASTEnumerationSpecifier specifier) {
    return specifier.getName().toString().isEmpty();
  }
  
  protected boolean _needsAnonymousName(final IASTCompositeTypeSpecifier specifier) {
    return specifier.getName().toString().isEmpty();
  }
  
  /**
   * Other nodes and name owners always keep their own name.
   */
  protected boolean _needsAnonymousName(final IASTNode specifier) {
    return false;
  }
  
  protected boolean _needsAnonymousName(final IASTNameOwner specifier) {
    return false;
  }
  
  /**
   * Builds the name of an anonymous type from the first declarator,
   * qualified by the name of the enclosing node if that contributes one.
   */
  protected String _anonymousName(final IASTSimpleDeclaration declaration) {
    // Null when the declaration has no declarator, as in a bare struct { int a; };, which then
    // gets the empty name.
    IASTDeclarator _head = IterableExtensions.<IASTDeclarator>head(((Iterable<IASTDeclarator>)Conversions.doWrapArray(declaration.getDeclarators())));
    boolean _tripleNotEquals = (_head != null);
    if (_tripleNotEquals) {
      String _xifexpression = null;
      IASTNode _parent = declaration.getParent();
      // Every parent except an extern linkage block qualifies the name; top-level declarations
      // also take this branch because a translation unit contributes, but its name is empty.
      boolean _contributesToAnonymousName = this.contributesToAnonymousName(_parent);
      if (_contributesToAnonymousName) {
        String _xblockexpression = null;
        {
          // Recursion: if the parent is itself an unnamed composite, name asks anonymousName for
          // that composite's own declaration, so struct { struct { int a; } in; } out; names the
          // inner struct out$0$in$0.
          final String parentName = this.name(declaration.getParent());
          boolean _isEmpty = parentName.isEmpty();
          boolean _not = (!_isEmpty);
          if (_not) {
            String _xblockexpression_1 = null;
            {
              final String declaratorName = IterableExtensions.<IASTDeclarator>head(((Iterable<IASTDeclarator>)Conversions.doWrapArray(declaration.getDeclarators()))).getName().toString();
              // Example: struct Outer { struct { int a; } inner; }; gives Outer$inner$0.
              final String qualified = (parentName + CTypeNaming.FQN_SEP + declaratorName);
              _xblockexpression_1 = (qualified + CTypeNaming.ANONYMOUS_TYPE_SUFFIX);
            }
            _xifexpression = _xblockexpression_1;
          }
          else {
            String _xblockexpression_2 = null;
            {
              final String declaratorName = IterableExtensions.<IASTDeclarator>head(((Iterable<IASTDeclarator>)Conversions.doWrapArray(declaration.getDeclarators()))).getName().toString();
              // The parent has an empty name, as the translation unit does: struct { int a; }
              // point; at file level gives point$0.
              _xblockexpression_2 = (declaratorName + CTypeNaming.ANONYMOUS_TYPE_SUFFIX);
            }
            _xifexpression = _xblockexpression_2;
          }
        }
        _xblockexpression = (_xifexpression);
      }
      else {
        String _xblockexpression_3 = null;
        {
          // Inside an extern "C" { ... } block the block is not used as a qualifier, so the result
          // is just the declarator name plus the suffix.
          final String declaratorName = IterableExtensions.<IASTDeclarator>head(((Iterable<IASTDeclarator>)Conversions.doWrapArray(declaration.getDeclarators()))).getName().toString();
          _xblockexpression_3 = (declaratorName + CTypeNaming.ANONYMOUS_TYPE_SUFFIX);
        }
        _xifexpression = _xblockexpression_3;
      }
      return _xifexpression;
    }
    else {
      return CTypeNaming.ANONYMOUS_NAME;
    }
  }
  
  protected boolean _contributesToAnonymousName(final IASTNode specifier) {
    return true;
  }
  
  protected boolean _contributesToAnonymousName(final ICPPASTLinkageSpecification specifier) {
    return false;
  }
  
  /**
   * Any parent other than a simple declaration yields the empty name.
   */
  protected String _anonymousName(final IASTNode node) {
    return CTypeNaming.ANONYMOUS_NAME;
  }
  
  /**
   * The translation unit never adds a qualifier.
   */
  protected String _name(final IASTTranslationUnit specifier) {
    return CTypeNaming.ANONYMOUS_NAME;
  }
  
  protected String _name(final IASTNode it) {
    return CTypeNaming.ANONYMOUS_NAME;
  }
  
  protected String _name(final IASTNamedTypeSpecifier specifier) {
    return specifier.getName().toString();
  }
  
  protected String _name(final IASTElaboratedTypeSpecifier specifier) {
    return specifier.getName().toString();
  }
  
  protected String _name(final IASTDeclarator declarator) {
    return declarator.getName().toString();
  }
  
  /**
   * Name owners without a more specific overload are reported on standard error and get null
   * instead of a name.
   */
  protected String _name(final IASTNameOwner specifier) {
    String _xblockexpression = null;
    {
      System.err.println(("No name could be computed for " + specifier));
      _xblockexpression = (null);
    }
    return _xblockexpression;
  }
  
  /**
   * Composite and enumeration specifiers, and any other declaration specifier without a more
   * specific overload, land here; an unnamed one is named from its parent declaration, a named one
   * from getASTName.
   */
  protected String _name(final IASTDeclSpecifier specifier) {
    String _xblockexpression = null;
    {
      boolean _needsAnonymousName = this.needsAnonymousName(specifier);
      if (_needsAnonymousName) {
        return this.anonymousName(specifier.getParent());
      }
      _xblockexpression = this.getASTName(specifier).toString();
    }
    return _xblockexpression;
  }
  
  protected IASTName _getASTName(final IASTNamedTypeSpecifier specifier) {
    return specifier.getName();
  }
  
  protected IASTName _getASTName(final IASTElaboratedTypeSpecifier specifier) {
    return specifier.getName();
  }
  
  protected IASTName _getASTName(final IASTEnumerationSpecifier specifier) {
    return specifier.getName();
  }
  
  protected IASTName _getASTName(final IASTCompositeTypeSpecifier specifier) {
    return specifier.getName();
  }
  
  protected IASTName _getASTName(final IASTDeclarator decl) {
    return decl.getName();
  }
  
  /**
   * This fallback and the one for declaration specifiers below print to standard error and return
   * null.
   */
  protected IASTName _getASTName(final IASTNameOwner specifier) {
    IASTName _xblockexpression = null;
    {
      System.err.println(("No name could be computed for " + specifier));
      _xblockexpression = (null);
    }
    return _xblockexpression;
  }
  
  protected IASTName _getASTName(final IASTDeclSpecifier specifier) {
    IASTName _xblockexpression = null;
    {
      System.err.println(("No name could be computed for " + specifier));
      _xblockexpression = (null);
    }
    return _xblockexpression;
  }
  
  /**
   * Both overloads return the same as name; no further qualification is added.
   */
  protected String _qualifiedName(final IASTNode specifier) {
    return this.name(specifier);
  }
  
  protected String _qualifiedName(final IASTNameOwner specifier) {
    return this.name(specifier);
  }
  
  /**
   * Reports no name as built in.
   */
  public boolean isBuiltInType(final String name) {
    return false;
  }
  
  /**
   * Composite and enumeration checks come before the name-owner and node checks so that unnamed
   * specifiers are detected; anything that is not an AST node is rejected.
   */
  @XbaseGenerated
  protected boolean needsAnonymousName(final Object specifier) {
    if (specifier instanceof IASTCompositeTypeSpecifier) {
      return _needsAnonymousName((IASTCompositeTypeSpecifier)specifier);
    } else if (specifier instanceof IASTEnumerationSpecifier) {
      return _needsAnonymousName((IASTEnumerationSpecifier)specifier);
    } else if (specifier instanceof IASTNameOwner) {
      return _needsAnonymousName((IASTNameOwner)specifier);
    } else if (specifier instanceof IASTNode) {
      return _needsAnonymousName((IASTNode)specifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(specifier).toString());
    }
  }
  
  /**
   * Only null is rejected; simple declarations get the declarator-based name, and every other node
   * gets the empty name.
   */
  @XbaseGenerated
  public String anonymousName(final IASTNode declaration) {
    if (declaration instanceof IASTSimpleDeclaration) {
      return _anonymousName((IASTSimpleDeclaration)declaration);
    } else if (declaration != null) {
      return _anonymousName(declaration);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(declaration).toString());
    }
  }
  
  /**
   * Linkage specifications are tested first because they would also match the plain node branch;
   * null throws.
   */
  @XbaseGenerated
  protected boolean contributesToAnonymousName(final IASTNode specifier) {
    if (specifier instanceof ICPPASTLinkageSpecification) {
      return _contributesToAnonymousName((ICPPASTLinkageSpecification)specifier);
    } else if (specifier != null) {
      return _contributesToAnonymousName(specifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(specifier).toString());
    }
  }
  
  /**
   * Branch order matters: elaborated and named type specifiers are also declaration specifiers, so
   * they are tested before the general IASTDeclSpecifier branch, and the general name-owner and
   * node branches come last.
   */
  @XbaseGenerated
  public String name(final Object specifier) {
    if (specifier instanceof IASTElaboratedTypeSpecifier) {
      return _name((IASTElaboratedTypeSpecifier)specifier);
    } else if (specifier instanceof IASTNamedTypeSpecifier) {
      return _name((IASTNamedTypeSpecifier)specifier);
    } else if (specifier instanceof IASTDeclSpecifier) {
      return _name((IASTDeclSpecifier)specifier);
    } else if (specifier instanceof IASTDeclarator) {
      return _name((IASTDeclarator)specifier);
    } else if (specifier instanceof IASTTranslationUnit) {
      return _name((IASTTranslationUnit)specifier);
    } else if (specifier instanceof IASTNameOwner) {
      return _name((IASTNameOwner)specifier);
    } else if (specifier instanceof IASTNode) {
      return _name((IASTNode)specifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(specifier).toString());
    }
  }
  
  /**
   * Nodes that are neither declaration specifiers, declarators nor name owners, such as a
   * translation unit, throw instead of returning null.
   */
  @XbaseGenerated
  public IASTName getASTName(final Object specifier) {
    if (specifier instanceof IASTCompositeTypeSpecifier) {
      return _getASTName((IASTCompositeTypeSpecifier)specifier);
    } else if (specifier instanceof IASTElaboratedTypeSpecifier) {
      return _getASTName((IASTElaboratedTypeSpecifier)specifier);
    } else if (specifier instanceof IASTEnumerationSpecifier) {
      return _getASTName((IASTEnumerationSpecifier)specifier);
    } else if (specifier instanceof IASTNamedTypeSpecifier) {
      return _getASTName((IASTNamedTypeSpecifier)specifier);
    } else if (specifier instanceof IASTDeclSpecifier) {
      return _getASTName((IASTDeclSpecifier)specifier);
    } else if (specifier instanceof IASTDeclarator) {
      return _getASTName((IASTDeclarator)specifier);
    } else if (specifier instanceof IASTNameOwner) {
      return _getASTName((IASTNameOwner)specifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(specifier).toString());
    }
  }
  
  /**
   * null throws; every AST node reaches name through one of the two overloads.
   */
  @XbaseGenerated
  public String qualifiedName(final Object specifier) {
    if (specifier instanceof IASTNameOwner) {
      return _qualifiedName((IASTNameOwner)specifier);
    } else if (specifier instanceof IASTNode) {
      return _qualifiedName((IASTNode)specifier);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(specifier).toString());
    }
  }
}

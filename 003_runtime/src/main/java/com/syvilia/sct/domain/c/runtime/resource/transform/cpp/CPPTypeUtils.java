/*
 * Answers C++-specific type questions about CDT AST nodes: member visibility from access labels,
 * the nearest enclosing template, pointer versus reference declarators, smart pointer detection,
 * the class key, and built-in type lookup for qualified names. isVisible and getBuiltInType pick
 * underscore-prefixed overloads by runtime type, and the C rules in CTypeUtils cover the remaining
 * cases.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.cpp;

import com.syvilia.base.types.Type;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeUtils;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTReferenceOperator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTVisibilityLabel;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class CPPTypeUtils extends CTypeUtils {
	
	@Override
	protected boolean _isVisible (final IASTDeclaration decl){
		IASTDeclSpecifier findParentDeclSpecifierResult = findParentDeclSpecifier(decl);
		// Precondition: decl must sit inside a composite type; any other parent specifier makes
		// this cast fail.
		IASTCompositeTypeSpecifier cls = (IASTCompositeTypeSpecifier) findParentDeclSpecifierResult;
		// A templated member appears in the class's member list as its template declaration, not
		// as decl itself, so matching uses either one.
		ICPPASTTemplateDeclaration template = findParentTemplate(decl);
		ICPPASTVisibilityLabel lastLabel = null;
		IASTDeclaration[] members;
		members = cls.getMembers();
		IASTDeclaration[] declarations = members;
		int _length = members.length;
		// Members are scanned in source order while the latest access label is remembered, e.g. in
		// "class C { public: int a; private: int b; }" b comes after private and gives false.
		for (int i = 0; i < _length; ++i) {
			{
				IASTDeclaration d = declarations[i];
				if ((d instanceof ICPPASTVisibilityLabel)) {
					lastLabel = ((ICPPASTVisibilityLabel)d);
				} else {
					// A match that precedes every label is skipped here and decided by the default
					// below.
					if (((Objects.equals(d, decl) || Objects.equals(d, template)) && (lastLabel != null))) {
						int _visibility = lastLabel.getVisibility();
						if (_visibility == ICPPASTVisibilityLabel.v_public) {
							return true;
						}
						else {
							return false;
						}
					}
				}
			}
		}
		// members without a visibility label are public unless declared in a class
		boolean _isClass = this.isClass(cls);
		boolean _not = (!_isClass);
		return _not;
	}
	
	public ICPPASTTemplateDeclaration findParentTemplate(final IASTNode it) {
		// Only ancestors are checked, never the node itself; the walk returns the nearest template
		// declaration, or null after the root.
		IASTNode _parent = it.getParent();
		boolean _tripleEquals = (_parent == null);
		if (_tripleEquals) {
			return null;
		}
		IASTNode _parent_1 = it.getParent();
		if ((_parent_1 instanceof ICPPASTTemplateDeclaration)) {
			IASTNode _parent_2 = it.getParent();
			return ((ICPPASTTemplateDeclaration) _parent_2);
		}
		IASTNode _parent_3 = it.getParent();
		return this.findParentTemplate(_parent_3);
	}
	
	@Override
	public boolean isPointer(final IASTDeclarator declarator){
		// True only when there is at least one pointer operator and the first is not a reference,
		// so a declarator that starts with a reference is not a pointer even if more operators
		// follow.
		return ! IterableExtensions.isNullOrEmpty((Iterable<?>) Conversions.doWrapArray(declarator.getPointerOperators())) && !(IterableExtensions.head((Iterable<?>) Conversions.doWrapArray(declarator.getPointerOperators())) instanceof ICPPASTReferenceOperator);		
	}
	
	@Override
	public boolean isSmartPointer(IASTNamedTypeSpecifier specifier){
		// Substring match against the name text, so qualified or templated spellings of a listed
		// type also count.
		Functions.Function1<String, Boolean> _function = (String t) -> {
			return Boolean.valueOf(specifier.getName().toString().contains(t));
		};
		return IterableExtensions.exists(SMART_POINTER_TYPES, _function);	
	}
	
	public boolean isClass(IASTCompositeTypeSpecifier specifier){
		// Only the class key counts; struct and union give false.
		int _key = specifier.getKey();
		if (ICPPASTCompositeTypeSpecifier.k_class == _key) {
			return true;
		}
		return false;
	}
	
	/**
	 * For a qualified name such as ns::T, the type system is looked up by the last segment "T"; on
	 * a miss or an unqualified name the inherited lookup decides.
	 */
	protected Type _getBuiltInType(final ICPPASTNamedTypeSpecifier specifier) {
		Type result = null;
		IASTName _name = specifier.getName();
		if ((_name instanceof ICPPASTQualifiedName)) {
			Type type = ts.getType(specifier.getName().getLastName().toString());
			if (type != null)
				return type;
		}
		result = super.getBuiltInType(specifier);
		return result;
	}

	@Override
	@XbaseGenerated
	public boolean isVisible(final IASTNode decl) {
		// Composite and enumeration specifiers keep their own overloads; every other declaration
		// uses the label scan, and null throws.
		if (decl instanceof IASTCompositeTypeSpecifier) {
			return _isVisible((IASTCompositeTypeSpecifier)decl);
		} else if (decl instanceof IASTEnumerationSpecifier) {
			return _isVisible((IASTEnumerationSpecifier)decl);
		} else if (decl instanceof IASTDeclaration) {
			return _isVisible((IASTDeclaration)decl);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(decl).toString());
		}
	}
	
	@Override
	@XbaseGenerated
	public Type getBuiltInType(final IASTDeclSpecifier specifier) {
		// The C++ named specifier is tested before the general named specifier so qualified names
		// reach the last-segment lookup; null throws.
		if (specifier instanceof ICPPASTNamedTypeSpecifier) {
			return _getBuiltInType((ICPPASTNamedTypeSpecifier)specifier);
		} else if (specifier instanceof IASTNamedTypeSpecifier) {
			return _getBuiltInType((IASTNamedTypeSpecifier)specifier);
		} else if (specifier instanceof IASTSimpleDeclSpecifier) {
			return _getBuiltInType((IASTSimpleDeclSpecifier)specifier);
		} else if (specifier != null) {
			return _getBuiltInType(specifier);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(specifier).toString());
		}
	}
}

/*
 * Derives C++ names for CDT AST nodes and bindings, adding base specifiers, template parameters
 * and template ids to the inherited C naming rules. The public methods name, getASTName and
 * qualifiedName each pick an underscore-prefixed overload by the argument's runtime type, testing
 * more specific types first. A node's qualified name comes from resolving its AST name to a
 * binding, joining that binding's scope segments with '$', and appending the node's plain name
 * when needsAnonymousName says so. The injected CPPTypeUtils supplies the class-key test used to
 * decide which nodes feed anonymous names.
 */
package com.syvilia.sct.domain.c.runtime.resource.transform.cpp;

import com.google.inject.Inject;
import com.syvilia.sct.domain.c.runtime.resource.transform.c.CTypeNaming;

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
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamespaceDefinition;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTSimpleTypeTemplateParameter;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateId;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPBinding;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class CPPTypeNaming extends CTypeNaming {
	
	/**
	 * Injected helper; here it is only used for the isClass test in contributesToAnonymousName.
	 */
	@Inject
	@Extension
	private CPPTypeUtils _cPPTypeUtils;
	
	protected String _name(final ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier specifier){
		// Copies the characters of the base's name specifier into a new String.
		return new String(specifier.getNameSpecifier().toCharArray());
	}
	
	@Override
	protected String _name(IASTNamedTypeSpecifier specifier) {
		// Goes through getASTName rather than specifier.getName() so a template id is reduced to
		// its template name, e.g. List<int> yields "List".
		return getASTName(specifier).toString();
	}
	
	protected IASTName _getASTName(final ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier specifier){
		return specifier.getName();
	}
	
	protected IASTName _getASTName(final ICPPASTSimpleTypeTemplateParameter param){
		return param.getName();
	}
	
	@Override
	protected IASTName _getASTName(final IASTNamedTypeSpecifier specifier){
		IASTName name = specifier.getName();
		// A template id carries its arguments; only the bare template name is kept, so every
		// instantiation of one template gets the same name.
		if(name instanceof ICPPASTTemplateId)
			name = ((ICPPASTTemplateId)name).getTemplateName();
		return name;
	}
	
	@Override
	protected boolean contributesToAnonymousName(IASTNode specifier) {
		// Structs and unions give true and classes give false, since isClass checks for the class
		// key only.
		if(specifier instanceof IASTCompositeTypeSpecifier){
			return !_cPPTypeUtils.isClass((IASTCompositeTypeSpecifier)specifier);
		}
		// Namespace definitions never contribute; any other node contributes.
		if(specifier instanceof ICPPASTNamespaceDefinition)
			return false;
		return true;
	}

	/**
	 * Fallback for bindings that are not C++ bindings: the bare name with no enclosing scopes.
	 */
	protected String _qualifiedName(final IBinding binding) {
		return binding.getName();
	}
	
	// qualified name segments are joined with '$'
	protected String _qualifiedName(final ICPPBinding binding) {
		try {
			// Example: a binding whose qualified name is {"ns", "Outer", "Inner"} yields
			// "ns$Outer$Inner".
			return IterableExtensions.join((Iterable<?>) Conversions.doWrapArray(binding.getQualifiedName()), "$");
		} catch (Throwable _e) {
			// getQualifiedName declares the checked DOMException; sneakyThrow rethrows it without
			// wrapping or declaring it.
			throw Exceptions.sneakyThrow(_e);
		}
	}

	@Override
	protected String _qualifiedName(final IASTNode specifier) {
		String _xblockexpression = null;
		{	
			// The resolved binding goes back through the qualifiedName dispatcher, so it lands on
			// the ICPPBinding or IBinding overload.
			IBinding _resolveBinding = this.getASTName(specifier).resolveBinding();
			String qn = this.qualifiedName(_resolveBinding);
			String _xifexpression = null;
			boolean _needsAnonymousName = this.needsAnonymousName(specifier);
			if (_needsAnonymousName) {
				String _name = this.name(specifier);
				// Concatenated with no separator, e.g. qn "ns" and name "x" give "nsx".
				_xifexpression = (qn + _name);
			} else {
				_xifexpression = qn;
			}
			_xblockexpression = (_xifexpression);
		}
		return _xblockexpression;
	}
	
	@Override
	protected String _qualifiedName(final IASTNameOwner specifier) {
		String _xblockexpression = null;
		{	
			IBinding _resolveBinding = this.getASTName(specifier).resolveBinding();
			String qn = this.qualifiedName(_resolveBinding);
			String _xifexpression = null;
			boolean _needsAnonymousName = this.needsAnonymousName(specifier);
			if (_needsAnonymousName) {
				String _name = this.name(specifier);
				_xifexpression = (qn + _name);
			} else {
				_xifexpression = qn;
			}
			_xblockexpression = (_xifexpression);
		}
		return _xblockexpression;
	}
	
	@Override
	public boolean isBuiltInType(final String name) {
		boolean _xifexpression = false;
		boolean _or = false;
		boolean _or_1 = false;
		boolean _equals = "StatemachineInterface".equals(name);
		if (_equals) {
			_or_1 = true;
		} else {
			boolean _equals_1 = "CycleBasedInterface".equals(name);
			_or_1 = _equals_1;
		}
		if (_or_1) {
			_or = true;
		} else {
			boolean _equals_2 = "EventDrivenInterface".equals(name);
			_or = _equals_2;
		}
		if (_or) {
			_xifexpression = true;
		} else {
			_xifexpression = false;
		}
		return _xifexpression;
	}

	@Override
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
		} else if (specifier instanceof ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier) {
			return _name((ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier)specifier);
		} else if (specifier instanceof IASTNameOwner) {
			return _name((IASTNameOwner)specifier);
		} else if (specifier instanceof IASTNode) {
			return _name((IASTNode)specifier);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(specifier).toString());
		}
	}
	
	@Override
	@XbaseGenerated
	public IASTName getASTName(final Object specifier) {
		// Composite, elaborated, enumeration and named specifiers are tested before
		// IASTDeclSpecifier so their own overloads win; null throws IllegalArgumentException.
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
		} else if (specifier instanceof ICPPASTSimpleTypeTemplateParameter) {
			return _getASTName((ICPPASTSimpleTypeTemplateParameter)specifier);
		} else if (specifier instanceof ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier) {
			return _getASTName((ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier)specifier);
		} else if (specifier instanceof IASTNameOwner) {
			return _getASTName((IASTNameOwner)specifier);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(specifier).toString());
		}
	}
	
	@Override
	@XbaseGenerated
	public String qualifiedName(final Object binding) {
		// ICPPBinding is tested before IBinding so C++ bindings get the '$'-joined scope path
		// rather than the bare name.
		if (binding instanceof ICPPBinding) {
			return _qualifiedName((ICPPBinding)binding);
		} else if (binding instanceof IBinding) {
			return _qualifiedName((IBinding)binding);
		} else if (binding instanceof IASTNameOwner) {
			return _qualifiedName((IASTNameOwner)binding);
		} else if (binding instanceof IASTNode) {
			return _qualifiedName((IASTNode)binding);
		} else {
			throw new IllegalArgumentException("Unhandled parameter types: " +
				Arrays.<Object>asList(binding).toString());
		}
	}
}

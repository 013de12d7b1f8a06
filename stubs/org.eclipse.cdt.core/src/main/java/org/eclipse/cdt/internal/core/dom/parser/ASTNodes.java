/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the nodes of the syntax tree that the
 * header parser builds, one class for each kind of node the interfaces tell apart.
 */
package org.eclipse.cdt.internal.core.dom.parser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.IName;
import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTArrayDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTArrayModifier;
import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTFunctionStyleMacroParameter;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorFunctionStyleMacroDefinition;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIncludeStatement;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorMacroDefinition;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorStatement;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStandardFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTLinkageSpecification;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamespaceDefinition;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTReferenceOperator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTSimpleTypeTemplateParameter;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateId;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateParameter;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTypeId;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTVisibilityLabel;
import org.eclipse.cdt.core.index.IIndex;

final class ASTNodes {

	private ASTNodes() {
	}

	/**
	 * A node: its parent, its children in source order and its first and last token, which give its
	 * place (tokens of a macro expansion have the place of the macro's name where it is used).
	 */
	abstract static class Node implements IASTNode {

		Node parent;

		final List<Node> children = new ArrayList<>();

		Token first;

		Token last;

		<T extends Node> T add(T child) {
			if (child != null) {
				child.parent = this;
				children.add(child);
			}
			return child;
		}

		<T> T[] children(Class<T> type, T[] array) {
			return children.stream().filter(type::isInstance).map(type::cast).toList().toArray(array);
		}

		@Override
		public IASTNode getParent() {
			return parent;
		}

		@Override
		public IASTFileLocation getFileLocation() {
			if (first == null) {
				return null;
			}
			int end = last != null && last.file().equals(first.file()) && last.end() >= first.offset() ? last.end() : first.end();
			return new FileLocation(first.file(), first.offset(), end - first.offset());
		}

		/**
		 * Declarations are visited (namespaces only pass the visit on to their declarations, as in
		 * CDT); all nodes pass it on to their children.
		 */
		@Override
		public boolean accept(ASTVisitor visitor) {
			// Only declarations reach the visitor here, and leave is never called. CDT also visits
			// names, expressions and the other nodes whose shouldVisit flags are set, and calls
			// leave after the children.
			if (this instanceof IASTDeclaration && !(this instanceof ICPPASTNamespaceDefinition) && visitor.shouldVisitDeclarations) {
				int result = visitor.visit((IASTDeclaration) this);
				if (result == ASTVisitor.PROCESS_ABORT) {
					return false;
				}
				if (result == ASTVisitor.PROCESS_SKIP) {
					return true;
				}
			}
			for (Node child : children) {
				if (!child.accept(visitor)) {
					return false;
				}
			}
			return true;
		}
	}

	record FileLocation(String getFileName, int getNodeOffset, int getNodeLength) implements IASTFileLocation {
	}

	static final class TranslationUnit extends Node implements IASTTranslationUnit {

		final String file;

		final List<IASTPreprocessorStatement> statements = new ArrayList<>();

		IIndex index;

		TranslationUnit(String file) {
			this.file = file;
		}

		@Override
		public IASTFileLocation getFileLocation() {
			return new FileLocation(file, 0, 0);
		}

		@Override
		public IASTPreprocessorStatement[] getAllPreprocessorStatements() {
			return statements.toArray(new IASTPreprocessorStatement[0]);
		}

		@Override
		public IName[] getDefinitions(IBinding binding) {
			return binding instanceof Binding ? ((Binding) binding).definitions.toArray(new IName[0]) : new IName[0];
		}

		@Override
		public IIndex getIndex() {
			return index;
		}
	}

	/** A simple name; empty for abstract declarators and anonymous types. */
	static class Name extends Node implements IASTName, ICPPASTNameSpecifier {

		final String text;

		IBinding binding;

		Name(String text) {
			this.text = text;
		}

		@Override
		public IBinding resolveBinding() {
			return binding != null ? binding : new Binding.Problem(getLastName().toString());
		}

		@Override
		public IASTName getLastName() {
			return this;
		}

		@Override
		public char[] toCharArray() {
			return toString().toCharArray();
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/** `a::b::c`; its binding is that of the last segment. */
	static final class QualifiedName extends Name implements ICPPASTQualifiedName {

		QualifiedName(String text) {
			super(text);
		}

		@Override
		public IBinding resolveBinding() {
			return getLastName().resolveBinding();
		}

		@Override
		public IASTName getLastName() {
			return (IASTName) children.get(children.size() - 1);
		}
	}

	static final class TemplateId extends Name implements ICPPASTTemplateId {

		TemplateId(String text) {
			super(text);
		}

		@Override
		public IBinding resolveBinding() {
			return getTemplateName().resolveBinding();
		}

		@Override
		public IASTName getTemplateName() {
			return (IASTName) children.get(0);
		}

		@Override
		public IASTNode[] getTemplateArguments() {
			return children.subList(1, children.size()).toArray(new IASTNode[0]);
		}
	}

	static final class SimpleDeclaration extends Node implements IASTSimpleDeclaration {

		@Override
		public IASTDeclSpecifier getDeclSpecifier() {
			return (IASTDeclSpecifier) children.get(0);
		}

		@Override
		public IASTDeclarator[] getDeclarators() {
			return children(IASTDeclarator.class, new IASTDeclarator[0]);
		}
	}

	static final class FunctionDefinition extends Node implements IASTFunctionDefinition {

		@Override
		public IASTDeclSpecifier getDeclSpecifier() {
			return (IASTDeclSpecifier) children.get(0);
		}

		@Override
		public IASTFunctionDeclarator getDeclarator() {
			return (IASTFunctionDeclarator) children.get(1);
		}
	}

	static final class NamespaceDefinition extends Node implements ICPPASTNamespaceDefinition {

		@Override
		public IASTName getName() {
			return (IASTName) children.get(0);
		}
	}

	static final class LinkageSpecification extends Node implements ICPPASTLinkageSpecification {
	}

	static final class TemplateDeclaration extends Node implements ICPPASTTemplateDeclaration {

		@Override
		public IASTDeclaration getDeclaration() {
			return children(IASTDeclaration.class, new IASTDeclaration[0])[0];
		}

		@Override
		public ICPPASTTemplateParameter[] getTemplateParameters() {
			return children(ICPPASTTemplateParameter.class, new ICPPASTTemplateParameter[0]);
		}
	}

	/** A template parameter other than a type parameter (a value, a template). */
	static class TemplateParameter extends Node implements ICPPASTTemplateParameter {
	}

	static final class SimpleTypeTemplateParameter extends TemplateParameter implements ICPPASTSimpleTypeTemplateParameter {

		@Override
		public IASTName getName() {
			return (IASTName) children.get(0);
		}
	}

	static final class VisibilityLabel extends Node implements ICPPASTVisibilityLabel {

		final int visibility;

		VisibilityLabel(int visibility) {
			this.visibility = visibility;
		}

		@Override
		public int getVisibility() {
			return visibility;
		}
	}

	abstract static class DeclSpecifier extends Node implements IASTDeclSpecifier {

		int storageClass;

		boolean isConst;

		@Override
		public int getStorageClass() {
			return storageClass;
		}

		@Override
		public boolean isConst() {
			return isConst;
		}

		IASTName name() {
			return (IASTName) children.get(0);
		}
	}

	static final class SimpleDeclSpecifier extends DeclSpecifier implements IASTSimpleDeclSpecifier {

		int type;

		boolean unsigned;

		boolean isShort;

		int longs;

		@Override
		public int getType() {
			return type;
		}

		@Override
		public boolean isUnsigned() {
			return unsigned;
		}

		@Override
		public boolean isShort() {
			return isShort;
		}

		@Override
		public boolean isLong() {
			return longs == 1;
		}

		@Override
		public boolean isLongLong() {
			return longs > 1;
		}
	}

	static final class NamedTypeSpecifier extends DeclSpecifier implements ICPPASTNamedTypeSpecifier {

		@Override
		public IASTName getName() {
			return name();
		}
	}

	static final class ElaboratedTypeSpecifier extends DeclSpecifier implements IASTElaboratedTypeSpecifier {

		@Override
		public IASTName getName() {
			return name();
		}
	}

	static final class CompositeTypeSpecifier extends DeclSpecifier implements ICPPASTCompositeTypeSpecifier {

		final int key;

		CompositeTypeSpecifier(int key) {
			this.key = key;
		}

		@Override
		public int getKey() {
			return key;
		}

		@Override
		public IASTName getName() {
			return name();
		}

		@Override
		public IASTDeclaration[] getMembers() {
			return children(IASTDeclaration.class, new IASTDeclaration[0]);
		}

		@Override
		public ICPPASTBaseSpecifier[] getBaseSpecifiers() {
			return children(ICPPASTBaseSpecifier.class, new ICPPASTBaseSpecifier[0]);
		}
	}

	static final class BaseSpecifier extends Node implements ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier {

		@Override
		public IASTName getName() {
			return (IASTName) children.get(0);
		}

		@Override
		public ICPPASTNameSpecifier getNameSpecifier() {
			return (ICPPASTNameSpecifier) children.get(0);
		}
	}

	static final class EnumerationSpecifier extends DeclSpecifier implements IASTEnumerationSpecifier {

		@Override
		public IASTName getName() {
			return name();
		}

		@Override
		public IASTEnumerator[] getEnumerators() {
			return children(IASTEnumerator.class, new IASTEnumerator[0]);
		}
	}

	static final class Enumerator extends Node implements IASTEnumerationSpecifier.IASTEnumerator {

		@Override
		public IASTName getName() {
			return (IASTName) children.get(0);
		}

		@Override
		public IASTExpression getValue() {
			return children.size() > 1 ? (IASTExpression) children.get(1) : null;
		}
	}

	static class Declarator extends Node implements IASTDeclarator {

		@Override
		public IASTPointerOperator[] getPointerOperators() {
			return children(IASTPointerOperator.class, new IASTPointerOperator[0]);
		}

		@Override
		public IASTName getName() {
			return children(IASTName.class, new IASTName[0])[0];
		}

		@Override
		public IASTDeclarator getNestedDeclarator() {
			IASTDeclarator[] nested = children(IASTDeclarator.class, new IASTDeclarator[0]);
			return nested.length == 0 ? null : nested[0];
		}

		@Override
		public IASTInitializer getInitializer() {
			IASTInitializer[] initializer = children(IASTInitializer.class, new IASTInitializer[0]);
			return initializer.length == 0 ? null : initializer[0];
		}

		/** The declarator that holds the name (this one, or the innermost nested one). */
		Declarator innermost() {
			IASTDeclarator nested = getNestedDeclarator();
			return nested == null ? this : ((Declarator) nested).innermost();
		}
	}

	static final class ArrayDeclarator extends Declarator implements IASTArrayDeclarator {

		@Override
		public IASTArrayModifier[] getArrayModifiers() {
			return children(IASTArrayModifier.class, new IASTArrayModifier[0]);
		}
	}

	static final class FunctionDeclarator extends Declarator implements IASTStandardFunctionDeclarator {

		boolean varArgs;

		@Override
		public IASTParameterDeclaration[] getParameters() {
			return children(IASTParameterDeclaration.class, new IASTParameterDeclaration[0]);
		}

		@Override
		public boolean takesVarArgs() {
			return varArgs;
		}
	}

	static final class ArrayModifier extends Node implements IASTArrayModifier {

		@Override
		public IASTExpression getConstantExpression() {
			return children.isEmpty() ? null : (IASTExpression) children.get(0);
		}
	}

	static final class ParameterDeclaration extends Node implements ICPPASTParameterDeclaration {

		@Override
		public IASTDeclSpecifier getDeclSpecifier() {
			return (IASTDeclSpecifier) children.get(0);
		}

		@Override
		public IASTDeclarator getDeclarator() {
			return (IASTDeclarator) children.get(1);
		}
	}

	static final class TypeId extends Node implements ICPPASTTypeId {

		@Override
		public IASTDeclSpecifier getDeclSpecifier() {
			return (IASTDeclSpecifier) children.get(0);
		}

		@Override
		public IASTDeclarator getAbstractDeclarator() {
			return (IASTDeclarator) children.get(1);
		}
	}

	static final class Pointer extends Node implements IASTPointerOperator {
	}

	static final class Reference extends Node implements ICPPASTReferenceOperator {
	}

	/** An initializer; its value is skipped. */
	static final class Initializer extends Node implements IASTInitializer {
	}

	/** An expression the parser does not take apart (a name, a cast, a call). */
	static class Expression extends Node implements IASTExpression {
	}

	static final class LiteralExpression extends Expression implements IASTLiteralExpression {

		@Override
		public char[] getValue() {
			return first.text().toCharArray();
		}
	}

	static final class UnaryExpression extends Expression implements IASTUnaryExpression {

		final int operator;

		UnaryExpression(int operator) {
			this.operator = operator;
		}

		@Override
		public int getOperator() {
			return operator;
		}

		@Override
		public IASTExpression getOperand() {
			return (IASTExpression) children.get(0);
		}
	}

	static final class BinaryExpression extends Expression implements IASTBinaryExpression {

		final int operator;

		BinaryExpression(int operator) {
			this.operator = operator;
		}

		@Override
		public int getOperator() {
			return operator;
		}

		@Override
		public IASTExpression getOperand1() {
			return (IASTExpression) children.get(0);
		}

		@Override
		public IASTExpression getOperand2() {
			return (IASTExpression) children.get(1);
		}
	}

	static class MacroDefinition extends Node implements IASTPreprocessorMacroDefinition {

		final String expansion;

		MacroDefinition(String expansion) {
			this.expansion = expansion;
		}

		@Override
		public IASTName getName() {
			return (IASTName) children.get(0);
		}

		@Override
		public String getExpansion() {
			return expansion;
		}
	}

	static final class FunctionStyleMacroDefinition extends MacroDefinition implements IASTPreprocessorFunctionStyleMacroDefinition {

		FunctionStyleMacroDefinition(String expansion) {
			super(expansion);
		}

		@Override
		public IASTFunctionStyleMacroParameter[] getParameters() {
			return children(IASTFunctionStyleMacroParameter.class, new IASTFunctionStyleMacroParameter[0]);
		}
	}

	static final class MacroParameter extends Node implements IASTFunctionStyleMacroParameter {

		@Override
		public String getParameter() {
			return first.text();
		}
	}

	static final class IncludeStatement extends Node implements IASTPreprocessorIncludeStatement {

		final String path;

		IncludeStatement(String path) {
			this.path = path;
		}

		@Override
		public IASTName getName() {
			return (IASTName) children.get(0);
		}

		@Override
		public String getPath() {
			return path;
		}
	}
}

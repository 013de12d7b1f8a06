/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a recursive-descent parser of the
 * declarations of C and C++ headers (after the preprocessor): typedefs, variables, function prototypes,
 * structs, unions and enums, and in C++ namespaces, `extern "C"`, classes with base classes and visibility
 * labels, templates and their type parameters, template ids, qualified names and references. Function
 * bodies, initializers and declarations it does not understand are skipped (up to their `;` or closing
 * brace). Names are bound to what they declare or refer to (within the scopes of files, namespaces,
 * classes and templates).
 */
package org.eclipse.cdt.internal.core.dom.parser;

import static java.util.Map.entry;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTVisibilityLabel;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.ArrayDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.ArrayModifier;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.BaseSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.BinaryExpression;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.CompositeTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.DeclSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.Declarator;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.ElaboratedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.EnumerationSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.Enumerator;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.Expression;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.FunctionDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.FunctionDefinition;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.Initializer;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.LinkageSpecification;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.LiteralExpression;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.Name;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.NamedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.NamespaceDefinition;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.Node;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.ParameterDeclaration;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.Pointer;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.QualifiedName;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.Reference;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.SimpleDeclSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.SimpleDeclaration;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.SimpleTypeTemplateParameter;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.TemplateDeclaration;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.TemplateId;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.TemplateParameter;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.TranslationUnit;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.TypeId;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.UnaryExpression;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.VisibilityLabel;
import org.eclipse.cdt.internal.core.dom.parser.Binding.Scope;

public final class HeaderParser {

	private static final Map<String, Integer> STORAGE_CLASSES = Map.of("typedef", IASTDeclSpecifier.sc_typedef, "extern", IASTDeclSpecifier.sc_extern,
			"static", IASTDeclSpecifier.sc_static, "auto", IASTDeclSpecifier.sc_auto, "register", IASTDeclSpecifier.sc_register, "mutable",
			IASTDeclSpecifier.sc_mutable);

	private static final Set<String> SIMPLE_TYPES = Set.of("void", "char", "int", "float", "double", "_Bool", "signed", "unsigned", "short", "long",
			"_Complex", "__int128", "bool", "wchar_t", "char16_t", "char32_t");

	/** Specifiers that are skipped (`const` is kept). */
	private static final Set<String> QUALIFIERS = Set.of("volatile", "restrict", "__restrict", "__restrict__", "inline", "__inline", "__inline__",
			"_Noreturn", "_Thread_local", "__thread", "virtual", "explicit", "friend", "constexpr", "thread_local");

	/** Attributes and the like, skipped with their parenthesized arguments. */
	private static final Set<String> ATTRIBUTES = Set.of("__attribute__", "__attribute", "__declspec", "__asm__", "__asm", "asm", "alignas", "_Alignas",
			"__extension__");

	private static final Set<String> C_KEYWORDS = Set.of("struct", "union", "enum", "sizeof", "_Static_assert", "typeof", "__typeof__", "_Alignof",
			"const", "if", "else", "while", "for", "do", "return", "switch", "case", "default", "break", "continue", "goto");

	private static final Set<String> CPP_KEYWORDS = Set.of("class", "namespace", "template", "typename", "public", "protected", "private", "operator",
			"using", "static_assert", "decltype", "noexcept", "throw", "nullptr", "true", "false", "new", "delete", "this", "try", "catch");

	/** The C++ words that are names in C. */
	private static final Set<String> CPP_ONLY = Set.of("bool", "wchar_t", "char16_t", "char32_t", "mutable", "virtual", "explicit", "friend",
			"constexpr", "thread_local", "alignas", "asm");

	private static final Map<String, Integer> BINARY_OPERATORS = Map.ofEntries(entry("*", IASTBinaryExpression.op_multiply),
			entry("/", IASTBinaryExpression.op_divide), entry("%", IASTBinaryExpression.op_modulo), entry("+", IASTBinaryExpression.op_plus),
			entry("-", IASTBinaryExpression.op_minus), entry("<<", IASTBinaryExpression.op_shiftLeft), entry(">>", IASTBinaryExpression.op_shiftRight),
			entry("<", IASTBinaryExpression.op_lessThan), entry(">", IASTBinaryExpression.op_greaterThan), entry("<=", IASTBinaryExpression.op_lessEqual),
			entry(">=", IASTBinaryExpression.op_greaterEqual), entry("&", IASTBinaryExpression.op_binaryAnd), entry("^", IASTBinaryExpression.op_binaryXor),
			entry("|", IASTBinaryExpression.op_binaryOr), entry("&&", IASTBinaryExpression.op_logicalAnd), entry("||", IASTBinaryExpression.op_logicalOr),
			entry("==", IASTBinaryExpression.op_equals), entry("!=", IASTBinaryExpression.op_notequals));

	private static final Map<String, Integer> UNARY_OPERATORS = Map.of("+", IASTUnaryExpression.op_plus, "-", IASTUnaryExpression.op_minus, "~",
			IASTUnaryExpression.op_tilde, "!", IASTUnaryExpression.op_not, "(", IASTUnaryExpression.op_bracketedPrimary);

	/** Thrown where the tokens do not fit; the declaration is then skipped. */
	private static final class ParseError extends RuntimeException {

		private static final long serialVersionUID = 1L;

		ParseError() {
			super(null, null, false, false);
		}
	}

	private final List<Token> tokens;

	private final Token end;

	private final boolean cpp;

	private final Set<String> keywords = new HashSet<>();

	private final Scope file = new Scope(null, null, false);

	private Scope scope = file;

	private int position;

	private HeaderParser(List<Token> tokens, String fileName, boolean cpp) {
		this.tokens = tokens;
		this.cpp = cpp;
		Token last = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
		end = last == null ? new Token(Token.EOF, "", fileName, 0, 0, true, true) : new Token(Token.EOF, "", last.file(), last.end(), last.end(), true, true);
		keywords.addAll(STORAGE_CLASSES.keySet());
		keywords.addAll(SIMPLE_TYPES);
		keywords.addAll(QUALIFIERS);
		keywords.addAll(ATTRIBUTES);
		keywords.addAll(C_KEYWORDS);
		if (cpp) {
			keywords.addAll(CPP_KEYWORDS);
		} else {
			keywords.removeAll(CPP_ONLY);
		}
	}

	/**
	 * Parses the file with the files it includes (found beside it or in the include paths), as C++ or
	 * C.
	 */
	public static IASTTranslationUnit parse(Path file, boolean cpp, List<String> includePaths, IIndex index) throws IOException {
		Path path = file.toAbsolutePath().normalize();
		TranslationUnit unit = new TranslationUnit(path.toString());
		unit.index = index;
		Preprocessor preprocessor = new Preprocessor(unit, cpp, includePaths);
		preprocessor.file(path);
		HeaderParser parser = new HeaderParser(preprocessor.tokens, unit.file, cpp);
		while (parser.token() != parser.end) {
			parser.declarations(unit, null);
			parser.accept("}");
		}
		return unit;
	}

	/** Declarations up to a closing brace (left for the caller) or the end. */
	private void declarations(Node parent, String className) {
		while (token() != end && !is("}")) {
			int start = position;
			Scope outer = scope;
			try {
				declaration(parent, className);
			} catch (ParseError e) {
				position = start;
				scope = outer;
				skipDeclaration();
			}
		}
	}

	private void declaration(Node parent, String className) {
		skipAttributes();
		if (accept(";")) {
			return;
		}
		if (cpp && is("inline") && peek(1).is("namespace")) {
			next();
		}
		if (cpp && is("namespace")) {
			namespace(parent);
		} else if (cpp && is("extern") && peek(1).kind() == Token.STRING) {
			linkage(parent, className);
		} else if (cpp && is("template")) {
			template(parent, className);
		} else if (cpp && (is("using") || is("static_assert")) || is("_Static_assert")) {
			// This stub skips using declarations and directives and static assertions without a
			// node, unlike CDT, which adds a declaration node for each.
			skipDeclaration();
		} else if (cpp && className != null && (is("public") || is("protected") || is("private")) && peek(1).is(":")) {
			int visibility = is("public") ? ICPPASTVisibilityLabel.v_public : is("protected") ? ICPPASTVisibilityLabel.v_protected : ICPPASTVisibilityLabel.v_private;
			Token first = next();
			next();
			parent.add(finish(new VisibilityLabel(visibility), first));
		} else {
			simpleDeclaration(parent, className);
		}
	}

	private void namespace(Node parent) {
		Token first = next();
		NamespaceDefinition definition = new NamespaceDefinition();
		Name name = definition.add(name(isName() ? next() : null));
		if (accept("=")) {
			// A namespace alias is skipped without a node in this stub, unlike CDT, which adds a
			// namespace alias definition.
			skipDeclaration();
			return;
		}
		skipAttributes();
		expect("{");
		Binding binding = name.text.isEmpty() ? null : scope.names.get(name.text);
		if (binding == null || binding.scope == null) {
			binding = new Binding(name.text, scope);
			binding.scope = new Scope(scope, name.text.isEmpty() ? null : name.text, false);
			if (!name.text.isEmpty()) {
				scope.names.put(name.text, binding);
			}
		}
		name.binding = binding;
		binding.definitions.add(name);
		Scope outer = scope;
		scope = binding.scope;
		try {
			declarations(definition, null);
		} finally {
			scope = outer;
		}
		expect("}");
		parent.add(finish(definition, first));
	}

	private void linkage(Node parent, String className) {
		Token first = next();
		next();
		LinkageSpecification linkage = new LinkageSpecification();
		if (accept("{")) {
			declarations(linkage, className);
			expect("}");
		} else {
			declaration(linkage, className);
		}
		parent.add(finish(linkage, first));
	}

	/** A template; its type parameters are declared in a scope of their own around the declaration. */
	private void template(Node parent, String className) {
		Token first = next();
		if (!accept("<")) {
			skipDeclaration();
			return;
		}
		TemplateDeclaration template = new TemplateDeclaration();
		Scope outer = scope;
		scope = new Scope(scope, null, true);
		try {
			if (!closeAngle()) {
				do {
					template.add(templateParameter());
				} while (accept(","));
				if (!closeAngle()) {
					throw new ParseError();
				}
			}
			declaration(template, className);
		} finally {
			scope = outer;
		}
		if (template.children.stream().anyMatch(IASTDeclaration.class::isInstance)) {
			parent.add(finish(template, first));
		}
	}

	/** A type parameter (its default skipped), or another one (value, template), skipped. */
	private Node templateParameter() {
		Token first = token();
		if ((is("typename") || is("class")) && (peek(1).is(",") || peek(1).is(">") || peek(1).is("=") || peek(1).is("...") || isName(peek(1))
				&& (peek(2).is(",") || peek(2).is(">") || peek(2).is("=")))) {
			next();
			accept("...");
			SimpleTypeTemplateParameter parameter = new SimpleTypeTemplateParameter();
			Name name = parameter.add(name(isName() ? next() : null));
			Binding binding = new Binding(name.text, null);
			binding.definitions.add(name);
			name.binding = binding;
			scope.names.put(name.text, binding);
			if (accept("=")) {
				skipTemplateArgument();
			}
			return finish(parameter, first);
		}
		// Value and template template parameters become a bare TemplateParameter in this stub,
		// unlike CDT, which gives a parameter declaration or a templated type parameter.
		skipTemplateArgument();
		return finish(new TemplateParameter(), first);
	}

	private void simpleDeclaration(Node parent, String className) {
		Token first = token();
		DeclSpecifier specifier = declSpecifier(className);
		List<Declarator> declarators = new ArrayList<>();
		if (!is(";")) {
			do {
				Declarator declarator = declarator();
				if (declarator instanceof FunctionDeclarator && declarators.isEmpty() && (is("{") || is("try") || cpp && is(":"))) {
					FunctionDefinition definition = new FunctionDefinition();
					definition.add(specifier);
					definition.add(declarator);
					declare(declarator, specifier, className, true);
					skipFunctionBody();
					parent.add(finish(definition, first));
					return;
				}
				if (accept(":")) {
					expression(false);
				}
				initializer(declarator);
				declarators.add(declarator);
			} while (accept(","));
		}
		expect(";");
		SimpleDeclaration declaration = new SimpleDeclaration();
		declaration.add(specifier);
		for (Declarator declarator : declarators) {
			declaration.add(declarator);
			declare(declarator, specifier, className, false);
		}
		parent.add(finish(declaration, first));
	}

	/**
	 * The storage class, qualifiers and type of a declaration. A name is the type's name while no type
	 * has been given (in a class, the class's name before `(` is a constructor's).
	 */
	private DeclSpecifier declSpecifier(String className) {
		Token first = token();
		int storageClass = IASTDeclSpecifier.sc_unspecified;
		boolean isConst = false;
		SimpleDeclSpecifier simple = null;
		DeclSpecifier type = null;
		while (token().kind() == Token.IDENT || cpp && is("::")) {
			String text = token().text();
			if (STORAGE_CLASSES.containsKey(text) && keywords.contains(text)) {
				storageClass = STORAGE_CLASSES.get(next().text());
			} else if (text.equals("const")) {
				isConst = true;
				next();
			} else if (QUALIFIERS.contains(text) && keywords.contains(text) || cpp && text.equals("typename")) {
				next();
			} else if (ATTRIBUTES.contains(text) && keywords.contains(text)) {
				skipAttributes();
			} else if (List.of("typeof", "__typeof__", "decltype").contains(text) && keywords.contains(text) && type == null && simple == null) {
				// The type becomes an empty simple specifier in this stub, unlike CDT, which gives
				// t_typeof or t_decltype with the expression.
				next();
				skipBalanced();
				simple = new SimpleDeclSpecifier();
			} else if (SIMPLE_TYPES.contains(text) && keywords.contains(text) && type == null) {
				simple = simpleType(simple == null ? new SimpleDeclSpecifier() : simple, next().text());
			} else if ((text.equals("struct") || text.equals("union") || text.equals("enum") || cpp && text.equals("class")) && type == null && simple == null) {
				type = elaboratedOrComposite(className);
			} else if (type == null && simple == null && (isName(token()) || is("::")) && !(cpp && text.equals(className) && peek(1).is("("))) {
				NamedTypeSpecifier named = new NamedTypeSpecifier();
				resolve(named.add(name(true)), false);
				type = named;
			} else {
				break;
			}
		}
		DeclSpecifier specifier = type != null ? type : simple != null ? simple : new SimpleDeclSpecifier();
		specifier.storageClass = storageClass;
		specifier.isConst = isConst;
		return finish(specifier, first);
	}

	private static SimpleDeclSpecifier simpleType(SimpleDeclSpecifier specifier, String keyword) {
		// In this stub, char16_t and char32_t become t_wchar_t, and signed, _Complex and __int128
		// leave no mark; CDT has t_char16_t, t_char32_t, t_int128 and signed and complex flags.
		switch (keyword) {
		case "void" -> specifier.type = IASTSimpleDeclSpecifier.t_void;
		case "char" -> specifier.type = IASTSimpleDeclSpecifier.t_char;
		case "int" -> specifier.type = IASTSimpleDeclSpecifier.t_int;
		case "float" -> specifier.type = IASTSimpleDeclSpecifier.t_float;
		case "double" -> specifier.type = IASTSimpleDeclSpecifier.t_double;
		case "_Bool", "bool" -> specifier.type = IASTSimpleDeclSpecifier.t_bool;
		case "wchar_t", "char16_t", "char32_t" -> specifier.type = IASTSimpleDeclSpecifier.t_wchar_t;
		case "signed" -> {
			// the default
		}
		case "unsigned" -> specifier.unsigned = true;
		case "short" -> specifier.isShort = true;
		case "long" -> specifier.longs++;
		default -> {
			// _Complex, __int128
		}
		}
		return specifier;
	}

	/** `struct S`, `union U`, `enum E` (C++: `class C`), with a body a composite type or enumeration. */
	private DeclSpecifier elaboratedOrComposite(String className) {
		Token keyword = next();
		boolean isEnum = keyword.is("enum");
		if (isEnum && cpp && (is("class") || is("struct"))) {
			// The scoped flag of `enum class` is dropped in this stub, unlike CDT, which records
			// it.
			next();
		}
		skipAttributes();
		Name name = isName() || cpp && is("::") ? name(false) : null;
		if (cpp && is("final")) {
			next();
		}
		if (isEnum && accept(":")) {
			// The underlying type is parsed and discarded in this stub, unlike CDT, which keeps it
			// on the enumeration.
			declSpecifier(null);
		}
		if (is("{") || !isEnum && cpp && is(":")) {
			return isEnum ? enumeration(name) : composite(keyword, name);
		}
		if (name == null) {
			throw new ParseError();
		}
		ElaboratedTypeSpecifier elaborated = new ElaboratedTypeSpecifier();
		elaborated.add(name);
		resolve(name, true);
		if (name.binding == null && !(name instanceof QualifiedName)) {
			name.binding = tag(name.text);
		}
		return elaborated;
	}

	/** The binding of the tag declared in the scope, declared now if it is not yet. */
	private Binding tag(String text) {
		Scope declaring = scope;
		while (declaring.template) {
			declaring = declaring.parent;
		}
		Scope in = declaring;
		return declaring.tags.computeIfAbsent(text, t -> new Binding(t, in));
	}

	private DeclSpecifier composite(Token keyword, Name name) {
		CompositeTypeSpecifier composite = new CompositeTypeSpecifier(
				keyword.is("struct") ? CompositeTypeSpecifier.k_struct : keyword.is("union") ? CompositeTypeSpecifier.k_union : CompositeTypeSpecifier.k_class);
		Name simple = definedName(composite, name);
		if (accept(":")) {
			do {
				BaseSpecifier base = new BaseSpecifier();
				Token first = token();
				// Virtual and access specifiers of a base are dropped in this stub, unlike CDT,
				// which records both on the base specifier.
				while (is("virtual") || is("public") || is("protected") || is("private")) {
					next();
				}
				resolve(base.add(name(true)), false);
				composite.add(finish(base, first));
			} while (accept(","));
		}
		expect("{");
		Binding binding = (Binding) simple.binding;
		if (binding.scope == null) {
			binding.scope = new Scope(scope, simple.text.isEmpty() ? null : simple.text, false);
		}
		Scope outer = scope;
		scope = binding.scope;
		try {
			declarations(composite, simple.text);
		} finally {
			scope = outer;
		}
		expect("}");
		return composite;
	}

	private DeclSpecifier enumeration(Name name) {
		EnumerationSpecifier enumeration = new EnumerationSpecifier();
		definedName(enumeration, name);
		expect("{");
		while (!accept("}")) {
			Enumerator enumerator = new Enumerator();
			Token first = token();
			enumerator.add(name(expectName()));
			skipAttributes();
			if (accept("=")) {
				enumerator.add(expression(false));
			}
			enumeration.add(finish(enumerator, first));
			if (!accept(",")) {
				expect("}");
				break;
			}
		}
		return enumeration;
	}

	/** Adds the name of a struct, union or enum with a body (empty if anonymous) and binds it. */
	private Name definedName(Node specifier, Name name) {
		specifier.add(name != null ? name : name(null));
		Name simple = name == null ? (Name) specifier.children.get(0) : (Name) name.getLastName();
		if (name instanceof QualifiedName) {
			resolve(name, true);
		}
		if (simple.binding == null) {
			simple.binding = simple.text.isEmpty() ? new Binding("", scope) : tag(simple.text);
		}
		((Binding) simple.binding).definitions.add(simple);
		return simple;
	}

	/**
	 * A declarator: pointer operators, then a name (maybe empty) or a nested declarator in
	 * parentheses, then array modifiers or a parameter list.
	 */
	private Declarator declarator() {
		Token first = token();
		List<Node> operators = new ArrayList<>();
		while (true) {
			skipAttributes();
			if (!is("*") && !(cpp && (is("&") || is("&&")))) {
				break;
			}
			Token operator = next();
			operators.add(finish(operator.is("*") ? new Pointer() : new Reference(), operator));
			while (is("const") || is("volatile") || QUALIFIERS.contains(token().text())) {
				next();
			}
		}
		if (cpp) {
			accept("...");
		}
		Declarator nested = null;
		Name name;
		if (is("(") && (peek(1).is("*") || peek(1).is("^") || cpp && (peek(1).is("&") || peek(1).is("&&")))) {
			next();
			nested = declarator();
			expect(")");
			name = name(null);
		} else {
			name = isName() || cpp && (is("::") || is("~") || is("operator")) ? name(true) : name(null);
		}
		skipAttributes();
		Declarator declarator = is("[") ? new ArrayDeclarator() : is("(") ? new FunctionDeclarator() : new Declarator();
		operators.forEach(declarator::add);
		declarator.add(nested);
		declarator.add(name);
		while (is("[")) {
			ArrayModifier modifier = new ArrayModifier();
			Token bracket = next();
			if (!is("]")) {
				modifier.add(expression(false));
			}
			expect("]");
			declarator.add(finish(modifier, bracket));
		}
		if (declarator instanceof FunctionDeclarator) {
			parameters((FunctionDeclarator) declarator);
		}
		return finish(declarator, first);
	}

	/** The parameters and what may follow them (qualifiers, exception specifications, trailing type). */
	private void parameters(FunctionDeclarator function) {
		expect("(");
		if (!is(")")) {
			do {
				if (accept("...")) {
					function.varArgs = true;
					break;
				}
				ParameterDeclaration parameter = new ParameterDeclaration();
				Token first = token();
				parameter.add(declSpecifier(null));
				Declarator declarator = parameter.add(declarator());
				initializer(declarator);
				function.add(finish(parameter, first));
			} while (accept(","));
		}
		expect(")");
		while (true) {
			if (is("const") || is("volatile") || cpp && (is("&") || is("&&") || is("override") || is("final"))) {
				// In this stub, cv and ref qualifiers and override and final are dropped, unlike
				// CDT, which records them on the function declarator.
				next();
			} else if (cpp && (is("noexcept") || is("throw"))) {
				// The exception specification is dropped in this stub, unlike CDT, which keeps it
				// on the declarator.
				next();
				if (is("(")) {
					skipBalanced();
				}
			} else if (cpp && accept("->")) {
				// The trailing return type is parsed and dropped in this stub, unlike CDT, which
				// keeps it on the declarator.
				typeId();
			} else if (ATTRIBUTES.contains(token().text()) || cpp && is("[") && peek(1).is("[")) {
				skipAttributes();
			} else {
				return;
			}
		}
	}

	/** `= value` or (C++) `{ value }`, skipped; a function's `= 0`, `= default`, `= delete` leave none. */
	private void initializer(Declarator declarator) {
		Token first = token();
		if (accept("=")) {
			if (declarator instanceof FunctionDeclarator) {
				next();
				return;
			}
			int depth = 0;
			while (token() != end && (depth > 0 || !is(",") && !is(";") && !is(")") && !is("}"))) {
				Token token = next();
				depth += opens(token) ? 1 : closes(token) ? -1 : 0;
			}
		} else if (cpp && is("{") && !(declarator instanceof FunctionDeclarator)) {
			skipBalanced();
		} else {
			return;
		}
		// The Initializer gets no children in this stub, unlike CDT, whose initializer holds its
		// clause.
		declarator.add(finish(new Initializer(), first));
	}

	/** Binds the declarator's name in the scope (a constructor, destructor or method in a class). */
	private void declare(Declarator declarator, DeclSpecifier specifier, String className, boolean definition) {
		Declarator inner = declarator.innermost();
		Name name = (Name) inner.getName();
		if (name.text.isEmpty()) {
			return;
		}
		if (name instanceof QualifiedName) {
			resolve(name, false);
			name = (Name) name.getLastName();
		}
		Binding binding = name.binding instanceof Binding ? (Binding) name.binding : null;
		if (binding == null) {
			Scope declaring = scope;
			while (declaring.template) {
				declaring = declaring.parent;
			}
			binding = declaring.names.get(name.text);
			if (binding == null) {
				boolean method = cpp && className != null && declarator instanceof FunctionDeclarator && inner == declarator;
				binding = !method ? new Binding(name.text, declaring)
						: name.text.equals(className) ? new Binding.Constructor(name.text, declaring) : new Binding.Method(name.text, declaring);
				if (!(binding instanceof Binding.Constructor)) {
					// within its class, the class's name is the class's
					declaring.names.put(name.text, binding);
				}
			}
		}
		name.binding = binding;
		((Name) declarator.getName()).binding = binding;
		if (definition || specifier.storageClass == IASTDeclSpecifier.sc_typedef
				|| specifier.storageClass != IASTDeclSpecifier.sc_extern && !(declarator instanceof FunctionDeclarator)) {
			binding.definitions.add(name);
		}
	}

	/**
	 * A name: in C++ maybe qualified (`a::b`, `::a`), with template arguments (`vector<int>`), a
	 * destructor's (`~A`) or an operator's.
	 */
	private Name name(boolean templates) {
		int start = position;
		Token first = token();
		List<Name> segments = new ArrayList<>();
		boolean global = cpp && accept("::");
		do {
			segments.add(segment(templates));
		} while (cpp && is("::") && (peek(1).kind() == Token.IDENT || peek(1).is("~")) && accept("::"));
		if (segments.size() == 1 && !global) {
			return segments.get(0);
		}
		QualifiedName qualified = new QualifiedName(text(start, position));
		segments.forEach(qualified::add);
		return finish(qualified, first);
	}

	private Name segment(boolean templates) {
		if (cpp) {
			accept("template");
		}
		int start = position;
		Token first = token();
		if (accept("~")) {
			return finish(new Name("~" + expectName().text()), first);
		}
		if (cpp && accept("operator")) {
			if (is("(") || is("[")) {
				next();
			}
			while (token() != end && !is("(")) {
				next();
			}
			return finish(new Name("operator " + text(start + 1, position)), first);
		}
		Name name = name(expectName());
		if (!templates || !cpp || !is("<")) {
			return name;
		}
		next();
		List<Node> arguments = new ArrayList<>();
		if (!closeAngle()) {
			do {
				arguments.add(startsType() ? typeId() : expression(true));
			} while (accept(","));
			if (!closeAngle()) {
				throw new ParseError();
			}
		}
		TemplateId id = new TemplateId(text(start, position));
		id.add(name);
		arguments.forEach(id::add);
		return finish(id, first);
	}

	/** A simple name of the token; empty for none. */
	private Name name(Token token) {
		Name name = new Name(token == null ? "" : token.text());
		if (token != null) {
			finish(name, token);
		}
		return name;
	}

	/** Binds the name to what it refers to in the scopes (`a::b`: b in the scope of a). */
	private void resolve(Name name, boolean tag) {
		List<Name> segments = new ArrayList<>();
		if (name instanceof QualifiedName) {
			name.children.forEach(segment -> segments.add((Name) segment));
		} else {
			segments.add(name);
		}
		Binding binding = null;
		for (int k = 0; k < segments.size(); k++) {
			Name segment = segments.get(k) instanceof TemplateId ? (Name) ((TemplateId) segments.get(k)).getTemplateName() : segments.get(k);
			boolean isTag = tag && k == segments.size() - 1;
			if (k == 0) {
				binding = name.first != null && name.first.is("::") ? file.find(segment.text, isTag, cpp) : scope.lookup(segment.text, isTag, cpp);
			} else {
				binding = binding == null || binding.scope == null ? null : binding.scope.find(segment.text, isTag, cpp);
			}
			segment.binding = binding;
		}
	}

	private TypeId typeId() {
		Token first = token();
		TypeId typeId = new TypeId();
		typeId.add(declSpecifier(null));
		typeId.add(declarator());
		return finish(typeId, first);
	}

	private boolean startsType() {
		String text = token().text();
		return token().kind() == Token.IDENT && (isName(token()) || SIMPLE_TYPES.contains(text) || List.of("const", "volatile", "struct", "union", "enum", "class",
				"typename").contains(text)) || is("::");
	}

	/** An expression; one this parser does not take apart is kept whole as a plain expression. */
	private Expression expression(boolean templateArgument) {
		int start = position;
		try {
			Expression expression = binary(0, templateArgument);
			if (expressionEnds(templateArgument)) {
				return expression;
			}
		} catch (ParseError e) {
			// kept whole below
		}
		position = start;
		Token first = token();
		int depth = 0;
		while (token() != end && (depth > 0 || !expressionEnds(templateArgument))) {
			Token token = next();
			depth += opens(token) ? 1 : closes(token) ? -1 : 0;
		}
		if (position == start) {
			throw new ParseError();
		}
		return finish(new Expression(), first);
	}

	private boolean expressionEnds(boolean templateArgument) {
		return token() == end || is(",") || is(";") || is(")") || is("]") || is("}") || templateArgument && (is(">") || is(">>"));
	}

	private Expression binary(int level, boolean templateArgument) {
		if (level == Preprocessor.BINARY_LEVELS.size()) {
			return unary(templateArgument);
		}
		Token first = token();
		Expression left = binary(level + 1, templateArgument);
		while (token().kind() == Token.PUNCT && Preprocessor.BINARY_LEVELS.get(level).contains(token().text()) && !(templateArgument && (is(">") || is(">>")))) {
			BinaryExpression binary = new BinaryExpression(BINARY_OPERATORS.get(next().text()));
			binary.add(left);
			binary.add(binary(level + 1, templateArgument));
			left = finish(binary, first);
		}
		return left;
	}

	/** Unary operators and parentheses (`op_bracketedPrimary`), literals, names. */
	private Expression unary(boolean templateArgument) {
		Token first = token();
		if (first.kind() == Token.PUNCT && UNARY_OPERATORS.containsKey(first.text())) {
			next();
			UnaryExpression unary = new UnaryExpression(UNARY_OPERATORS.get(first.text()));
			unary.add(first.is("(") ? binary(0, false) : unary(templateArgument));
			if (first.is("(")) {
				expect(")");
			}
			return finish(unary, first);
		}
		Expression primary;
		if (first.kind() == Token.NUMBER || first.kind() == Token.CHAR || first.kind() == Token.STRING) {
			primary = new LiteralExpression();
			next();
		} else if (cpp && (is("true") || is("false") || is("nullptr"))) {
			primary = new Expression();
			next();
		} else if (isName() || cpp && is("::")) {
			primary = new Expression();
			primary.add(name(false));
		} else {
			throw new ParseError();
		}
		return finish(primary, first);
	}

	private void skipFunctionBody() {
		accept("try");
		if (accept(":")) {
			do {
				while (token() != end && !is("(") && !is("{")) {
					next();
				}
				skipBalanced();
			} while (accept(","));
		}
		skipBalanced();
		while (accept("catch")) {
			skipBalanced();
			skipBalanced();
		}
	}

	/** Skips a declaration: up to its `;`, or its closing brace at the end of a line. */
	private void skipDeclaration() {
		int depth = 0;
		while (token() != end) {
			Token token = next();
			if (opens(token)) {
				depth++;
			} else if (closes(token)) {
				if (depth == 0 && token.is("}")) {
					position--;
					return;
				}
				if (depth > 0 && --depth == 0 && token.is("}") && !is(";") && token().lineStart()) {
					return;
				}
			} else if (depth == 0 && token.is(";")) {
				return;
			}
		}
	}

	/** Skips a template argument or parameter up to the `,` or `>` that ends it. */
	private void skipTemplateArgument() {
		int start = position;
		int depth = 0;
		while (token() != end && (depth > 0 || !is(",") && !is(">") && !is(">>"))) {
			Token token = next();
			if (token.is("<")) {
				depth++;
			} else if ((token.is(">") || token.is(">>")) && depth > 0) {
				position--;
				closeAngle();
				depth--;
			} else if (opens(token)) {
				position--;
				skipBalanced();
			}
		}
		if (position == start && !is(",") && !is(">") && !is(">>")) {
			throw new ParseError();
		}
	}

	/** Skips from an opening parenthesis, bracket or brace past its closing one. */
	private void skipBalanced() {
		if (!opens(token())) {
			throw new ParseError();
		}
		int depth = 0;
		do {
			Token token = next();
			depth += opens(token) ? 1 : closes(token) ? -1 : 0;
		} while (depth > 0 && token() != end);
	}

	private void skipAttributes() {
		while (true) {
			if (ATTRIBUTES.contains(token().text()) && keywords.contains(token().text())) {
				next();
				if (is("(")) {
					skipBalanced();
				}
			} else if (cpp && is("[") && peek(1).is("[")) {
				skipBalanced();
			} else {
				return;
			}
		}
	}

	/** Consumes the `>` that closes template arguments; a `>>` is split into two. */
	private boolean closeAngle() {
		if (is(">>")) {
			Token shift = token();
			tokens.set(position, new Token(Token.PUNCT, ">", shift.file(), shift.offset(), shift.offset() + 1, shift.lineStart(), shift.space()));
			tokens.add(position + 1, new Token(Token.PUNCT, ">", shift.file(), shift.offset() + 1, shift.end(), false, false));
		}
		return accept(">");
	}

	private static boolean opens(Token token) {
		return token.kind() == Token.PUNCT && (token.is("(") || token.is("[") || token.is("{"));
	}

	private static boolean closes(Token token) {
		return token.kind() == Token.PUNCT && (token.is(")") || token.is("]") || token.is("}"));
	}

	/** The source text of the tokens, a space only between words. */
	private String text(int from, int to) {
		StringBuilder text = new StringBuilder();
		for (int k = from; k < to; k++) {
			Token token = tokens.get(k);
			if (k > from && token.kind() <= Token.NUMBER && tokens.get(k - 1).kind() <= Token.NUMBER) {
				text.append(' ');
			}
			text.append(token.text());
		}
		return text.toString();
	}

	private <T extends Node> T finish(T node, Token first) {
		node.first = first;
		node.last = previous();
		return node;
	}

	private Token peek(int ahead) {
		return position + ahead < tokens.size() ? tokens.get(position + ahead) : end;
	}

	private Token token() {
		return peek(0);
	}

	private Token previous() {
		return position == 0 ? token() : tokens.get(position - 1);
	}

	private Token next() {
		Token token = token();
		if (position < tokens.size()) {
			position++;
		}
		return token;
	}

	private boolean is(String text) {
		return token().is(text);
	}

	private boolean accept(String text) {
		if (!is(text)) {
			return false;
		}
		next();
		return true;
	}

	private Token expect(String text) {
		if (!is(text)) {
			throw new ParseError();
		}
		return next();
	}

	private boolean isName() {
		return isName(token());
	}

	private boolean isName(Token token) {
		return token.kind() == Token.IDENT && !keywords.contains(token.text());
	}

	private Token expectName() {
		if (!isName()) {
			throw new ParseError();
		}
		return next();
	}
}

/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the preprocessor of the header parser.
 * It splits a file into tokens (comments dropped), records `#define`s and `#include`s as preprocessor
 * statements, parses the included files it finds into the same token stream, keeps the
 * tokens of the branches of `#if`, `#ifdef`, `#ifndef`, `#elif` and `#else` that hold, and expands the
 * macros in the tokens it keeps.
 */
package org.eclipse.cdt.internal.core.dom.parser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTPreprocessorStatement;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.FunctionStyleMacroDefinition;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.IncludeStatement;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.MacroDefinition;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.MacroParameter;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.Name;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.Node;
import org.eclipse.cdt.internal.core.dom.parser.ASTNodes.TranslationUnit;

final class Preprocessor {

	/** The binary operators from the lowest precedence to the highest. */
	static final List<List<String>> BINARY_LEVELS = List.of(List.of("||"), List.of("&&"), List.of("|"), List.of("^"), List.of("&"),
			List.of("==", "!="), List.of("<", ">", "<=", ">="), List.of("<<", ">>"), List.of("+", "-"), List.of("*", "/", "%"));

	private static final List<String> PUNCTUATORS = List.of("...", "<<=", ">>=", "->*", "::", "->", "++", "--", "<<", ">>", "<=", ">=", "==",
			"!=", "&&", "||", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "##", ".*");

	/** A macro; the parameters of an object-like one are null, the variadic parameter is `...`. */
	private record Macro(String name, List<String> parameters, List<Token> body) {
	}

	/** The tokens of the translation unit, the directives done and the macros expanded. */
	final List<Token> tokens = new ArrayList<>();

	private final Map<String, Macro> macros = new HashMap<>();

	private final TranslationUnit unit;

	private final List<Path> includePaths = new ArrayList<>();

	/** The files being included (one does not include itself again) and those marked `#pragma once`. */
	private final Set<Path> open = new HashSet<>();

	private final Set<Path> once = new HashSet<>();

	/** The tokens of the `#if` expression being evaluated, and the position in them. */
	private List<Token> condition;

	private int position;

	Preprocessor(TranslationUnit unit, boolean cpp, List<String> includePaths) {
		this.unit = unit;
		includePaths.forEach(path -> this.includePaths.add(Path.of(path)));
		if (cpp) {
			// No other macro is predefined here, and __cplusplus is fixed at 201103L, whereas CDT
			// takes the predefined macros from the project's scanner settings.
			macros.put("__cplusplus", new Macro("__cplusplus", null, lex("201103L", "")));
		}
	}

	/** Adds the file's tokens (and those of the files it includes) to the tokens. */
	void file(Path file) throws IOException {
		open.add(file);
		List<Token> raw = lex(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), file.toString());
		List<Token> text = new ArrayList<>();
		// per open conditional: the enclosing branch holds, a branch was taken, the current branch holds
		Deque<boolean[]> conditionals = new ArrayDeque<>();
		for (int i = 0; i < raw.size();) {
			Token token = raw.get(i);
			if (token.lineStart() && token.is("#")) {
				int end = i + 1;
				while (end < raw.size() && !raw.get(end).lineStart()) {
					end++;
				}
				tokens.addAll(expand(text, Set.of()));
				text.clear();
				directive(token, raw.subList(i + 1, end), file, conditionals);
				i = end;
			} else {
				if (conditionals.isEmpty() || conditionals.peek()[2]) {
					text.add(token);
				}
				i++;
			}
		}
		tokens.addAll(expand(text, Set.of()));
		open.remove(file);
	}

	private void directive(Token hash, List<Token> line, Path file, Deque<boolean[]> conditionals) throws IOException {
		boolean active = conditionals.isEmpty() || conditionals.peek()[2];
		List<Token> rest = line.isEmpty() ? line : line.subList(1, line.size());
		boolean[] open = conditionals.peek();
		switch (line.isEmpty() ? "" : line.get(0).text()) {
		case "if", "ifdef", "ifndef" -> {
			String kind = line.get(0).text();
			boolean holds = active && (kind.equals("if") ? evaluate(rest) : !rest.isEmpty() && macros.containsKey(rest.get(0).text()) == kind.equals("ifdef"));
			conditionals.push(new boolean[] { active, holds, holds });
		}
		case "elif" -> {
			if (open != null) {
				open[2] = open[0] && !open[1] && evaluate(rest);
				open[1] |= open[2];
			}
		}
		case "else" -> {
			if (open != null) {
				open[2] = open[0] && !open[1];
				open[1] = true;
			}
		}
		case "endif" -> {
			if (open != null) {
				conditionals.pop();
			}
		}
		case "define" -> {
			if (active && !rest.isEmpty()) {
				define(hash, rest);
			}
		}
		case "undef" -> {
			if (active && !rest.isEmpty()) {
				macros.remove(rest.get(0).text());
			}
		}
		case "include", "include_next", "import" -> {
			if (active && !rest.isEmpty()) {
				include(hash, rest, file);
			}
		}
		case "pragma" -> {
			if (active && rest.size() == 1 && rest.get(0).is("once")) {
				once.add(file);
			}
		}
		default -> {
			// #error, #line: nothing to keep
		}
		}
	}

	private void define(Token hash, List<Token> rest) {
		Token name = rest.get(0);
		List<Token> parameters = null;
		int body = 1;
		if (rest.size() > 1 && rest.get(1).is("(") && !rest.get(1).space()) {
			parameters = new ArrayList<>();
			for (body = 2; body < rest.size() && !rest.get(body).is(")"); body++) {
				if (!rest.get(body).is(",")) {
					parameters.add(rest.get(body));
				}
			}
			body++;
		}
		List<Token> expansion = List.copyOf(rest.subList(Math.min(body, rest.size()), rest.size()));
		macros.put(name.text(), new Macro(name.text(), parameters == null ? null : parameters.stream().map(Token::text).toList(), expansion));
		StringBuilder text = new StringBuilder();
		for (Token token : expansion) {
			text.append(text.length() > 0 && token.space() ? " " : "").append(token.text());
		}
		MacroDefinition definition = parameters == null ? new MacroDefinition(text.toString()) : new FunctionStyleMacroDefinition(text.toString());
		definition.add(located(new Name(name.text()), name, name));
		if (parameters != null) {
			parameters.forEach(parameter -> definition.add(located(new MacroParameter(), parameter, parameter)));
		}
		statement(located(definition, hash, rest.get(rest.size() - 1)));
	}

	/**
	 * Records the include; a file found (quoted names first beside the including file, then in the
	 * include paths) is parsed here, unless it is being included or was marked `#pragma once`.
	 */
	private void include(Token hash, List<Token> rest, Path file) throws IOException {
		boolean system = rest.get(0).is("<");
		StringBuilder header = new StringBuilder();
		if (rest.get(0).kind() == Token.STRING) {
			header.append(rest.get(0).text(), 1, rest.get(0).text().length() - 1);
		} else if (system) {
			rest.stream().skip(1).takeWhile(token -> !token.is(">")).forEach(token -> header.append(token.text()));
		} else {
			return;
		}
		List<Path> directories = new ArrayList<>();
		if (!system) {
			directories.add(file.getParent());
		}
		directories.addAll(includePaths);
		Path found = directories.stream().map(directory -> directory.resolve(header.toString()).toAbsolutePath().normalize()).filter(Files::isRegularFile)
				.findFirst().orElse(null);
		IncludeStatement statement = new IncludeStatement(found == null ? "" : found.toString());
		statement.add(located(new Name(header.toString()), rest.get(0), rest.get(rest.size() - 1)));
		statement(located(statement, hash, rest.get(rest.size() - 1)));
		// A file that is still being included is never entered again, even where its own guards
		// would end the recursion; a C preprocessor allows a file to include itself.
		if (found != null && !open.contains(found) && !once.contains(found)) {
			file(found);
		}
	}

	private void statement(Node statement) {
		statement.parent = unit;
		unit.statements.add((IASTPreprocessorStatement) statement);
	}

	private static <T extends Node> T located(T node, Token first, Token last) {
		node.first = first;
		node.last = last;
		return node;
	}

	/**
	 * The tokens with the macros expanded (function-style ones where their name is followed by
	 * arguments); a macro is not expanded again within its own expansion. The expansion's tokens have
	 * the place of the macro's name.
	 */
	private List<Token> expand(List<Token> text, Set<String> expanding) {
		List<Token> result = new ArrayList<>();
		for (int i = 0; i < text.size(); i++) {
			Token token = text.get(i);
			Macro macro = token.kind() == Token.IDENT && !expanding.contains(token.text()) ? macros.get(token.text()) : null;
			if (macro == null || macro.parameters() != null && (i + 1 == text.size() || !text.get(i + 1).is("("))) {
				result.add(token);
				continue;
			}
			List<Token> body = macro.body();
			if (macro.parameters() != null) {
				List<List<Token>> arguments = new ArrayList<>(List.of(new ArrayList<>()));
				int depth = 0;
				int end = i + 2;
				for (; end < text.size(); end++) {
					Token argument = text.get(end);
					if (argument.is(")") && depth-- == 0) {
						break;
					}
					if (argument.is("(")) {
						depth++;
					}
					if (argument.is(",") && depth == 0) {
						arguments.add(new ArrayList<>());
					} else {
						arguments.get(arguments.size() - 1).add(argument);
					}
				}
				// An unclosed call of a function-style macro leaves the name and the tokens after
				// it unexpanded, where a C preprocessor reports an error.
				if (end == text.size()) {
					result.add(token);
					continue;
				}
				body = substitute(macro, arguments, expanding);
				i = end;
			}
			Set<String> inner = new HashSet<>(expanding);
			inner.add(macro.name());
			expand(body, inner).forEach(expanded -> result.add(expanded.at(token)));
		}
		return result;
	}

	/**
	 * The body of a function-style macro with the arguments in place of the parameters (expanded,
	 * except as operands of `#` and `##`, which are done).
	 */
	private List<Token> substitute(Macro macro, List<List<Token>> arguments, Set<String> expanding) {
		List<Token> result = new ArrayList<>();
		List<Token> body = macro.body();
		for (int k = 0; k < body.size(); k++) {
			Token token = body.get(k);
			List<Token> next = k + 1 < body.size() ? argument(macro, arguments, body.get(k + 1)) : null;
			if (token.is("#") && next != null) {
				StringBuilder text = new StringBuilder("\"");
				next.forEach(argument -> text.append(text.length() > 1 && argument.space() ? " " : "").append(argument.text().replace("\\", "\\\\").replace("\"", "\\\"")));
				result.add(new Token(Token.STRING, text.append('"').toString(), token.file(), token.offset(), token.end(), false, token.space()));
				k++;
			} else if (token.is("##") && !result.isEmpty() && k + 1 < body.size()) {
				List<Token> right = next != null ? next : List.of(body.get(k + 1));
				Token left = result.remove(result.size() - 1);
				String pasted = left.text() + (right.isEmpty() ? "" : right.get(0).text());
				lex(pasted, left.file()).forEach(pastedToken -> result.add(pastedToken.at(left)));
				result.addAll(right.subList(Math.min(1, right.size()), right.size()));
				k++;
			} else {
				List<Token> argument = argument(macro, arguments, token);
				boolean pasted = k + 1 < body.size() && body.get(k + 1).is("##");
				result.addAll(argument == null ? List.of(token) : pasted ? argument : expand(argument, expanding));
			}
		}
		return result;
	}

	/** The argument for the parameter the token names (`__VA_ARGS__`: the variadic ones), or null. */
	private static List<Token> argument(Macro macro, List<List<Token>> arguments, Token token) {
		int index = macro.parameters().indexOf(token.text().equals("__VA_ARGS__") ? "..." : token.text());
		if (index < 0 || token.kind() != Token.IDENT) {
			return null;
		}
		if (!macro.parameters().get(index).equals("...")) {
			return index < arguments.size() ? arguments.get(index) : List.of();
		}
		List<Token> variadic = new ArrayList<>();
		for (int k = index; k < arguments.size(); k++) {
			if (k > index) {
				Token comma = arguments.get(k - 1).isEmpty() ? token : arguments.get(k - 1).get(0);
				variadic.add(new Token(Token.PUNCT, ",", comma.file(), comma.offset(), comma.end(), false, false));
			}
			variadic.addAll(arguments.get(k));
		}
		return variadic;
	}

	/** Whether the `#if` expression holds; one that does not evaluate does not. */
	private boolean evaluate(List<Token> line) {
		List<Token> replaced = new ArrayList<>();
		for (int k = 0; k < line.size(); k++) {
			Token token = line.get(k);
			if (token.is("defined")) {
				boolean parenthesized = k + 1 < line.size() && line.get(k + 1).is("(");
				int name = k + (parenthesized ? 2 : 1);
				boolean defined = name < line.size() && macros.containsKey(line.get(name).text());
				replaced.add(new Token(Token.NUMBER, defined ? "1" : "0", token.file(), token.offset(), token.end(), false, true));
				k = name + (parenthesized ? 1 : 0);
			} else {
				replaced.add(token);
			}
		}
		condition = expand(replaced, Set.of());
		position = 0;
		try {
			return conditional() != 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private long conditional() {
		long value = binary(0);
		if (position < condition.size() && condition.get(position).is("?")) {
			position++;
			long then = conditional();
			position++;
			long otherwise = conditional();
			return value != 0 ? then : otherwise;
		}
		return value;
	}

	private long binary(int level) {
		if (level == BINARY_LEVELS.size()) {
			return unary();
		}
		long value = binary(level + 1);
		while (position < condition.size() && BINARY_LEVELS.get(level).contains(condition.get(position).text())) {
			String operator = condition.get(position++).text();
			long right = binary(level + 1);
			value = switch (operator) {
			case "||" -> value != 0 || right != 0 ? 1 : 0;
			case "&&" -> value != 0 && right != 0 ? 1 : 0;
			case "|" -> value | right;
			case "^" -> value ^ right;
			case "&" -> value & right;
			case "==" -> value == right ? 1 : 0;
			case "!=" -> value != right ? 1 : 0;
			case "<" -> value < right ? 1 : 0;
			case ">" -> value > right ? 1 : 0;
			case "<=" -> value <= right ? 1 : 0;
			case ">=" -> value >= right ? 1 : 0;
			case "<<" -> value << right;
			case ">>" -> value >> right;
			case "+" -> value + right;
			case "-" -> value - right;
			case "*" -> value * right;
			case "/" -> value / right;
			default -> value % right;
			};
		}
		return value;
	}

	/** Names that are no macros count 0 (`true` 1). */
	private long unary() {
		Token token = condition.get(position++);
		switch (token.text()) {
		case "!":
			return unary() == 0 ? 1 : 0;
		case "-":
			return -unary();
		case "+":
			return unary();
		case "~":
			return ~unary();
		case "(":
			long value = conditional();
			position++;
			return value;
		default:
			if (token.kind() == Token.NUMBER) {
				String digits = token.text().toLowerCase().replaceAll("[ul]+$", "");
				return digits.startsWith("0x") ? Long.parseUnsignedLong(digits.substring(2), 16)
						: digits.length() > 1 && digits.startsWith("0") ? Long.parseLong(digits.substring(1), 8) : Long.parseLong(digits);
			}
			// A character literal counts as the character before its closing quote, so an escape
			// such as '\n' does not take its C value.
			return token.kind() == Token.CHAR ? token.text().charAt(token.text().length() - 2) : token.is("true") ? 1 : 0;
		}
	}

	/**
	 * The tokens of a file's text: names (keywords among them), numbers, character and string
	 * literals, punctuators. Comments and line continuations are white space.
	 */
	static List<Token> lex(String text, String file) {
		List<Token> tokens = new ArrayList<>();
		boolean lineStart = true;
		boolean space = false;
		int n = text.length();
		for (int i = 0; i < n;) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < n && (text.charAt(i + 1) == '\n' || text.charAt(i + 1) == '\r')) {
				i += text.startsWith("\r\n", i + 1) ? 3 : 2;
				space = true;
			} else if (c == '\n' || Character.isWhitespace(c)) {
				lineStart |= c == '\n';
				space = true;
				i++;
			} else if (text.startsWith("//", i)) {
				while (i < n && text.charAt(i) != '\n') {
					i++;
				}
			} else if (text.startsWith("/*", i)) {
				int close = text.indexOf("*/", i + 2);
				i = close < 0 ? n : close + 2;
				space = true;
			} else {
				int start = i;
				int kind;
				if (Character.isJavaIdentifierStart(c)) {
					while (i < n && Character.isJavaIdentifierPart(text.charAt(i))) {
						i++;
					}
					kind = Token.IDENT;
					if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\'') && List.of("L", "u", "U", "u8").contains(text.substring(start, i))) {
						kind = text.charAt(i) == '"' ? Token.STRING : Token.CHAR;
						i = quoted(text, i);
					}
				} else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1))) {
					while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '.' || text.charAt(i) == '_' || text.charAt(i) == '\''
							|| (text.charAt(i) == '+' || text.charAt(i) == '-') && "eEpP".indexOf(text.charAt(i - 1)) >= 0)) {
						i++;
					}
					kind = Token.NUMBER;
				} else if (c == '"' || c == '\'') {
					kind = c == '"' ? Token.STRING : Token.CHAR;
					i = quoted(text, i);
				} else {
					int at = i;
					i += PUNCTUATORS.stream().filter(punctuator -> text.startsWith(punctuator, at)).findFirst().orElse(String.valueOf(c)).length();
					kind = Token.PUNCT;
				}
				tokens.add(new Token(kind, text.substring(start, i), file, start, i, lineStart, space));
				lineStart = false;
				space = false;
			}
		}
		return tokens;
	}

	/** The end of the literal in quotes that starts at the position. */
	private static int quoted(String text, int start) {
		char quote = text.charAt(start);
		int i = start + 1;
		while (i < text.length() && text.charAt(i) != quote && text.charAt(i) != '\n') {
			i += text.charAt(i) == '\\' ? 2 : 1;
		}
		return Math.min(i + 1, text.length());
	}
}

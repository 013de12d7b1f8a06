package com.syvilia.sct.generator.cpp;

import com.google.inject.Inject;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * The pieces of C++ pointer types and their handling, as the entry chooses them (GeneratorOptions
 * smartPointers): with smart pointers <code>std::shared_ptr&lt;T&gt;</code>,
 * <code>std::unique_ptr&lt;T&gt;</code>, <code>std::make_shared&lt;T&gt;()</code> and
 * <code>std::move(x)</code>; with plain pointers <code>T*</code>, <code>new T()</code>, <code>x</code>
 * and <code>delete x</code>. A pointer type is written as the opening piece, the type and
 * {@link #pointerType()}.
 */
public class CppPointers {

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	protected GeneratorEntry entry;

	protected boolean smart() {
		// Every method asks the entry again, so all pieces always follow the same setting.
		return _genmodelEntriesExtension.useSmartPointers(entry);
	}

	public CharSequence sharedPtr() {
		// With plain pointers the opening piece is empty, so "", "T" and pointerType() give "T*".
		return smart() ? "std::shared_ptr<" : "";
	}

	public CharSequence uniquePtr() {
		return smart() ? "std::unique_ptr<" : "";
	}

	public CharSequence weakPtr() {
		// Without smart pointers a weak reference is also just a plain "T*".
		return smart() ? "std::weak_ptr<" : "";
	}

	public CharSequence pointerType() {
		return smart() ? ">" : "*";
	}

	public CharSequence makeSharedPtr() {
		// The caller completes it: "std::make_shared<T>()" or "new T()".
		return smart() ? "std::make_shared<" : "new ";
	}

	/**
	 * Hands the pointer over: <code>std::move(x)</code> with smart pointers, else <code>x</code>.
	 */
	public String move(CharSequence it) {
		return smart() ? "std::move(" + it + ")" : it.toString();
	}

	/**
	 * Hands over a value that is a <code>std::unique_ptr</code> in any case.
	 */
	public CharSequence stdMove(CharSequence it) {
		// Moves even with plain pointers, which is why it must only be used for values that are a
		// unique_ptr in any case.
		return "std::move(" + it + ")";
	}

	/**
	 * What frees a pointer before its name: <code>delete</code> for a plain one; nothing for a smart
	 * one, which {@link #freePointer()} resets.
	 */
	public CharSequence deletePointer() {
		// Pairs with freePointer: "delete x" with plain pointers, "x.reset()" with smart ones.
		return smart() ? "" : "delete";
	}

	public CharSequence freePointer() {
		return smart() ? ".reset()" : "";
	}

	public CharSequence memoryInclude() {
		return "#include <memory>";
	}
}

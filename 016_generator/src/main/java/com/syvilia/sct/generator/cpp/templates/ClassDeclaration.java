package com.syvilia.sct.generator.cpp.templates;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;

/**
 * The declaration of a C++ class, put together from its name, base classes, constructors and the
 * members of its public, protected and private sections:
 * 
 * <pre>
 * class Name : public Base
 * {
 * 	public:
 * 		Name() noexcept;
 * 		virtual ~Name();
 * 		...
 * 	protected:
 * 		...
 * 	private:
 * 		...
 * };
 * </pre>
 */
public class ClassDeclaration {

	protected String name;

	protected List<String> superTypes = new ArrayList<>();

	protected List<CharSequence> publicMembers = new ArrayList<>();

	protected List<CharSequence> protectedMembers = new ArrayList<>();

	protected List<CharSequence> privateMembers = new ArrayList<>();

	/**
	 * Set the name before adding a constructor or destructor, which take the name when they are
	 * added.
	 */
	public ClassDeclaration name(String name) {
		this.name = name;
		return this;
	}

	/**
	 * The base classes with their access, e.g. <code>public sc::StatemachineInterface</code>.
	 */
	public ClassDeclaration superTypes(List<String> superTypes) {
		this.superTypes.addAll(superTypes);
		return this;
	}

	/**
	 * A constructor with the parameters (e.g. <code>int a</code>).
	 */
	public ClassDeclaration constructorDeclaration(List<CharSequence> parameters, boolean noexcept) {
		// The parameters are joined with commas: int a and bool b give "Name(int a, bool b)
		// noexcept;".
		return publicMember(name + "(" + String.join(", ", parameters) + ")" + (noexcept ? " noexcept" : "") + ";");
	}

	public ClassDeclaration destructorDeclaration() {
		return publicMember("virtual ~" + name + "();");
	}

	public ClassDeclaration publicMember(CharSequence member) {
		publicMembers.add(member);
		return this;
	}

	public ClassDeclaration protectedMember(CharSequence member) {
		protectedMembers.add(member);
		return this;
	}

	public ClassDeclaration privateMember(CharSequence member) {
		privateMembers.add(member);
		return this;
	}

	public CharSequence generate() {
		StringConcatenation _builder = new StringConcatenation();
		// The base classes are joined with commas after a colon; without any, the class has no
		// base clause.
		_builder.append("class " + name + (superTypes.isEmpty() ? "" : " : " + String.join(", ", superTypes)));
		_builder.newLineIfNotEmpty();
		_builder.append("{");
		_builder.newLine();
		members(_builder);
		_builder.append("};");
		_builder.newLine();
		return _builder;
	}

	/**
	 * The sections of the members.
	 */
	protected void members(StringConcatenation it) {
		// The sections always come in this order, whatever order the members were added in.
		section(it, "public", publicMembers);
		section(it, "protected", protectedMembers);
		section(it, "private", privateMembers);
	}

	protected void section(StringConcatenation it, String visibility, List<CharSequence> members) {
		// A section without members, or with blank members only, gets no label (allMatch is true
		// on an empty list).
		if (members.stream().allMatch(member -> member.toString().isBlank())) {
			return;
		}
		it.append("\t" + visibility + ":");
		it.newLineIfNotEmpty();
		for (CharSequence member : members) {
			if (!member.toString().isBlank()) {
				it.append("\t\t");
				// Stripped so surrounding blank lines do not add up. The indent is applied to
				// every line of a multi-line member.
				it.append(member.toString().strip(), "\t\t");
				it.newLineIfNotEmpty();
				// A blank line follows each member.
				it.newLine();
			}
		}
	}
}

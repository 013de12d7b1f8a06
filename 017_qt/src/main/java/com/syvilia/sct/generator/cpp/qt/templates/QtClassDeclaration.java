package com.syvilia.sct.generator.cpp.qt.templates;

import com.syvilia.sct.generator.cpp.templates.ClassDeclaration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtend2.lib.StringConcatenation;

/**
 * The declaration of a Qt class: a <code>Q_OBJECT</code> with, beside the sections of a C++ class, its
 * public and protected slots and its signals, which Qt's meta-object compiler (moc) reads.
 */
public class QtClassDeclaration extends ClassDeclaration {

	protected List<CharSequence> slots = new ArrayList<>();

	protected List<CharSequence> protectedSlots = new ArrayList<>();

	protected List<CharSequence> signals = new ArrayList<>();

	/**
	 * Each adder returns this, so calls can be chained.
	 */
	public QtClassDeclaration slot(CharSequence member) {
		slots.add(member);
		return this;
	}

	public QtClassDeclaration protectedSlot(CharSequence member) {
		protectedSlots.add(member);
		return this;
	}

	public QtClassDeclaration signal(CharSequence member) {
		signals.add(member);
		return this;
	}

	@Override
	protected void members(StringConcatenation it) {
		// Q_OBJECT opens the class body, before every section.
		it.append("\tQ_OBJECT");
		it.newLine();
		it.newLine();
		// The sections always appear in this order, whatever order members were added in. An empty
		// list is passed to section like any other.
		section(it, "public", publicMembers);
		section(it, "public slots", slots);
		section(it, "signals", signals);
		section(it, "protected", protectedMembers);
		section(it, "protected slots", protectedSlots);
		section(it, "private", privateMembers);
	}
}

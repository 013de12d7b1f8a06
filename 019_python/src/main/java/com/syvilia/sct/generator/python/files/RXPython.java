package com.syvilia.sct.generator.python.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.extensions.StringHelper;
import com.syvilia.sct.generator.core.filesystem.ISCTFileSystemAccess;
import com.syvilia.sct.generator.python.GenmodelEntries;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * Writes the observer pattern that the state machines use for their out events,
 * <code>&lt;library package&gt;.rx</code> (<code>Observable</code> and <code>Observer</code>), into the
 * library target folder (else the default output).
 */
public class RXPython {

	@Inject @Extension
	private GenmodelEntries _genmodelEntries;

	@Inject @Extension
	private StringHelper _stringHelper;

	@Inject @Extension
	private LibraryOutput _libraryOutput;

	@Inject @Extension
	private Naming _naming;

	public void generateObserver(final ExecutionFlow flow, final GeneratorEntry entry, final ISCTFileSystemAccess fsa) {
		// The module sits at the top of the library package, not in a subpackage as the timer
		// does.
		final String libraryPath = _stringHelper.toPath(_genmodelEntries.getLibraryPackage(entry));
		_libraryOutput.generateLibraryFile(entry, fsa, libraryPath, _naming.py(_naming.rxpyModule()), content(entry));
	}

	protected CharSequence content(final GeneratorEntry entry) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("\"\"\"Observer pattern of the generated state machines.");
		_builder.newLine();
		// The license text goes inside the module docstring; newLineIfNotEmpty adds no line when
		// it is empty.
		_builder.append(_genmodelEntries.getLicenseText(entry));
		_builder.newLineIfNotEmpty();
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.newLine();
		_builder.newLine();
		_builder.append("class Observer:");
		_builder.newLine();
		_builder.append("\t");
		_builder.append("\"\"\"Is passed the value of each event of the observables it is subscribed to.");
		_builder.newLine();
		_builder.append("\t");
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def next(self, value=None):");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"Called for each event; value is None for an event without value.");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.append("\t\t");
		// Observer is abstract: a subclass that does not override next raises NotImplementedError
		// on its first event.
		_builder.append("raise NotImplementedError");
		_builder.newLine();
		_builder.newLine();
		_builder.newLine();
		_builder.append("class Observable:");
		_builder.newLine();
		_builder.append("\t");
		_builder.append("\"\"\"An event source, e.g. an out event of a state machine: each event is passed to its observers.");
		_builder.newLine();
		_builder.append("\t");
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def __init__(self):");
		_builder.newLine();
		_builder.append("\t\t");
		// A list keeps subscription order, so observers receive each event in the order they
		// subscribed.
		_builder.append("self.observers = []");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def subscribe(self, observer):");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"Adds the observer.");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.append("\t\t");
		// None and duplicates are ignored, so each observer receives an event once.
		_builder.append("if observer is not None and observer not in self.observers:");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("self.observers.append(observer)");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def unsubscribe(self, observer):");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"Removes the observer.");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.append("\t\t");
		// Removing an observer that is not subscribed does nothing; list.remove alone would raise
		// ValueError.
		_builder.append("if observer in self.observers:");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("self.observers.remove(observer)");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def next(self, value=None):");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"Passes an event to the observers.");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.append("\t\t");
		// Iterating over a copy lets an observer subscribe or unsubscribe from inside next; the
		// change takes effect from the next event, not the current one.
		_builder.append("for observer in list(self.observers):");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("observer.next(value)");
		_builder.newLine();
		return _builder;
	}
}

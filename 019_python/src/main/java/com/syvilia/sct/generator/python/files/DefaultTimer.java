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
 * Writes the default timer service, <code>&lt;library package&gt;.timer.sct_timer.Timer</code>, into
 * the library target folder (else the default output): a state machine given one as its
 * <code>timer_service</code> has its time events raised on threads of their own.
 */
public class DefaultTimer {

	@Inject @Extension
	private GenmodelEntries _genmodelEntries;

	@Inject @Extension
	private StringHelper _stringHelper;

	@Inject @Extension
	private LibraryOutput _libraryOutput;

	@Inject @Extension
	private Naming _naming;

	public void generateTimer(final ExecutionFlow flow, final GeneratorEntry entry, final ISCTFileSystemAccess fsa) {
		// The timer lives in a timer subpackage of the library package; every folder of the path
		// gets an init file.
		final String timerPath = _stringHelper.toPath(_genmodelEntries.getLibraryPackage(entry)) + "/timer";
		_libraryOutput.generateLibraryFile(entry, fsa, timerPath, _naming.py("sct_timer"), content(entry));
	}

	protected CharSequence content(final GeneratorEntry entry) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append("\"\"\"Default timer service of the generated state machines.");
		_builder.newLine();
		_builder.append(_genmodelEntries.getLicenseText(entry));
		_builder.newLineIfNotEmpty();
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.newLine();
		_builder.append("import threading");
		_builder.newLine();
		_builder.newLine();
		_builder.newLine();
		_builder.append("class Timer:");
		_builder.newLine();
		_builder.append("\t");
		_builder.append("\"\"\"Raises the time events of state machines: each scheduled time event waits on a thread of");
		_builder.newLine();
		_builder.append("\t");
		_builder.append("its own, then calls time_elapsed(event_id) of its state machine (again after each period if");
		_builder.newLine();
		_builder.append("\t");
		_builder.append("it is periodic).");
		_builder.newLine();
		_builder.append("\t");
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def __init__(self):");
		_builder.newLine();
		_builder.append("\t\t");
		// Keyed by (id(callback), event_id): one pending timer per time event of each state
		// machine, and id() means the state machine itself need not be hashable.
		_builder.append("self.__timers = {}");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("self.__lock = threading.Lock()");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def set_timer(self, callback, event_id, interval, periodic):");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"Schedules the time event event_id of the state machine callback in interval milliseconds.");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("with self.__lock:");
		_builder.newLine();
		_builder.append("\t\t\t");
		// Setting the timer again replaces the pending one. The old timer is cancelled outside the
		// lock; if it fires anyway, __elapsed finds another timer under its key and returns.
		_builder.append("previous = self.__timers.get((id(callback), event_id))");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("self.__timers[(id(callback), event_id)] = self.__start(callback, event_id, interval, periodic)");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("if previous is not None:");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("previous.cancel()");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def unset_timer(self, callback, event_id):");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"Unschedules the time event event_id of the state machine callback.");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("with self.__lock:");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("timer = self.__timers.pop((id(callback), event_id), None)");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("if timer is not None:");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("timer.cancel()");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def cancel(self):");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"Unschedules all time events.");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("\"\"\"");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("with self.__lock:");
		_builder.newLine();
		_builder.append("\t\t\t");
		// The timers are copied and the map cleared under the lock, then cancelled outside it. Any
		// that are already firing find no entry and raise nothing.
		_builder.append("timers = list(self.__timers.values())");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("self.__timers.clear()");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("for timer in timers:");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("timer.cancel()");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def __start(self, callback, event_id, interval, periodic):");
		_builder.newLine();
		_builder.append("\t\t");
		// The interval is converted from milliseconds to seconds, e.g. 1500 gives 1.5 s. Arguments
		// reach __elapsed on the timer's own thread.
		_builder.append("timer = threading.Timer(interval / 1000.0, self.__elapsed, [callback, event_id, interval, periodic])");
		_builder.newLine();
		_builder.append("\t\t");
		// Daemon threads do not keep the interpreter alive at exit, so pending time events are
		// simply dropped.
		_builder.append("timer.daemon = True");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("timer.start()");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("return timer");
		_builder.newLine();
		_builder.newLine();
		_builder.append("\t");
		_builder.append("def __elapsed(self, callback, event_id, interval, periodic):");
		_builder.newLine();
		_builder.append("\t\t");
		_builder.append("with self.__lock:");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("# a timer that was unset or replaced meanwhile raises nothing");
		_builder.newLine();
		_builder.append("\t\t\t");
		// threading.Timer is a Thread, so the stored timer is the current thread only while this
		// timer is still the scheduled one.
		_builder.append("if self.__timers.get((id(callback), event_id)) is not threading.current_thread():");
		_builder.newLine();
		_builder.append("\t\t\t\t");
		_builder.append("return");
		_builder.newLine();
		_builder.append("\t\t\t");
		// The next period is scheduled before the callback runs, so the time spent in time_elapsed
		// does not delay it.
		_builder.append("if periodic:");
		_builder.newLine();
		_builder.append("\t\t\t\t");
		_builder.append("self.__timers[(id(callback), event_id)] = self.__start(callback, event_id, interval, periodic)");
		_builder.newLine();
		_builder.append("\t\t\t");
		_builder.append("else:");
		_builder.newLine();
		_builder.append("\t\t\t\t");
		_builder.append("del self.__timers[(id(callback), event_id)]");
		_builder.newLine();
		_builder.append("\t\t");
		// The callback runs outside the lock: threading.Lock is not reentrant, and time_elapsed
		// may set or unset timers.
		_builder.append("callback.time_elapsed(event_id)");
		_builder.newLine();
		return _builder;
	}
}

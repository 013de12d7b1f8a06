package com.syvilia.sct.generator.cpp.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.CppFileNaming;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.CppPointers;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.cpp.types.CppTypes;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;

/**
 * sc_timer_service.h (GeneralFeatures timerService): <code>sc::timer::TimerService</code>, a timer
 * service whose time its user advances (<code>proceed</code>). It holds the time events that are set in
 * an array of tasks that its user gives it, at least as many as the state machines can set at once:
 * the free tasks and the active ones, ordered by the time they are due, each a list linked by the
 * tasks' <code>next_task_idx</code> (the array's length ends a list). Here the tasks are held by plain
 * pointers.
 */
public class TimerServiceHeader implements IContentTemplate {

	@Inject
	@Extension
	protected CppNaming _cppNaming;

	@Inject
	@Extension
	protected CppFileNaming _cppFileNaming;

	@Inject
	@Extension
	protected CppPointers _cppPointers;

	@Inject
	@Extension
	protected CppTypes _cppTypes;

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Inject
	@Extension
	protected TimerServiceHeaderMethods _timerServiceHeaderMethods;

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		// These names are reused in both classes below, so the task and time types stay the same
		// throughout.
		String task = _cppNaming.timerServiceImplementationTask();
		String time = _cppTypes.sc_time().fqName();
		StringConcatenation content = new StringConcatenation();
		if (!licenseText.isEmpty()) {
			content.append(licenseText);
			content.newLineIfNotEmpty();
			content.newLine();
		}
		content.append("#ifndef SC_TIMER_SERVICE_H_");
		content.newLine();
		content.append("#define SC_TIMER_SERVICE_H_");
		content.newLine();
		content.newLine();
		content.append(includes());
		content.newLineIfNotEmpty();
		content.append("namespace sc {");
		content.newLine();
		content.append("namespace timer {");
		content.newLine();
		content.newLine();
		content.append("/*! A task of the timer service: the time event of a state machine, due at a time. */");
		content.newLine();
		content.append("class " + task);
		content.newLineIfNotEmpty();
		content.append("{");
		content.newLine();
		content.append("\tpublic:");
		content.newLine();
		content.append("\t\tclass TaskData");
		content.newLine();
		content.append("\t\t{");
		content.newLine();
		content.append("\t\t\tpublic:");
		content.newLine();
		// Each init text carries its own leading separator, " : " or ", ". Together they give the
		// members in the order they are declared below, the order in which C++ initializes them.
		content.append("\t\t\t\tTaskData()" + nullptrInit() + timeBasedInit() + " {}");
		content.newLineIfNotEmpty();
		content.append("\t\t\t\t");
		// The indent is passed along so that a destructor of several lines is indented on each
		// line.
		content.append(taskDataDestructor(), "\t\t\t\t");
		content.newLineIfNotEmpty();
		// The task names its state machine by the weak pointer type, and also by a raw owner
		// pointer.
		content.append("\t\t\t\t" + _cppPointers.weakPtr() + _cppNaming.timedInterface() + _cppPointers.pointerType() + " handle;");
		content.newLineIfNotEmpty();
		content.append("\t\t\t\t" + _cppNaming.timedInterface() + "* owner;");
		content.newLineIfNotEmpty();
		content.append("\t\t\t\t" + _cppTypes.sc_eventid().fqName() + " event;");
		content.newLineIfNotEmpty();
		content.append("\t\t\t\t" + time + " period;");
		content.newLineIfNotEmpty();
		content.append("\t\t\t\tbool periodic;");
		content.newLine();
		content.append("\t\t};");
		content.newLine();
		content.newLine();
		content.append("\t\tTaskData data;");
		content.newLine();
		content.append("\t\t" + time + " due;");
		content.newLineIfNotEmpty();
		// This is the index of the next task in the same list. A value equal to length ends the
		// list.
		content.append("\t\tsize_t next_task_idx;");
		content.newLine();
		content.append("};");
		content.newLine();
		content.newLine();
		content.append("/*! A timer service whose time its user advances. */");
		content.newLine();
		content.append("class " + _cppNaming.timerServiceImplementation() + " : public " + _cppNaming.timerInterface());
		content.newLineIfNotEmpty();
		content.append("{");
		content.newLine();
		content.append("\tpublic:");
		content.newLine();
		content.append("\t\t/*! The service holds the tasks, one for each time event that may be set at once. */");
		content.newLine();
		content.append("\t\t");
		content.append(timerServiceConstructor(), "\t\t");
		content.newLineIfNotEmpty();
		content.newLine();
		content.append("\t\t");
		content.append(_timerServiceHeaderMethods.methods(), "\t\t");
		content.newLineIfNotEmpty();
		content.newLine();
		content.append("\tprivate:");
		content.newLine();
		// The number of tasks is fixed at construction.
		content.append("\t\tconst size_t length;");
		content.newLine();
		content.append("\t\t");
		content.append(tasksArrayMember(), "\t\t");
		content.newLineIfNotEmpty();
		// These are the heads of the active and free lists. Each equals length when its list is
		// empty.
		content.append("\t\tsize_t next_active_task;");
		content.newLine();
		content.append("\t\tsize_t next_free_task;");
		content.newLine();
		// Time starts at 0, and due times are measured on the same scale.
		content.append("\t\t" + time + " current_time = 0;");
		content.newLineIfNotEmpty();
		content.newLine();
		content.append("\t\t/*! Puts the task among the active ones, after those that are due before or at the same time. */");
		content.newLine();
		content.append("\t\tvoid activate(size_t task);");
		content.newLine();
		content.newLine();
		content.append("\t\t/*! Makes the task free. */");
		content.newLine();
		content.append("\t\tvoid release(size_t task);");
		content.newLine();
		content.newLine();
		content.append("\t\t/*! Releases the active tasks of the time event of the state machine (null: a state machine that is being destroyed). */");
		content.newLine();
		content.append("\t\tvoid releaseTasks(" + _cppNaming.timedInterface() + "* statemachine, " + _cppTypes.sc_eventid().fqName() + " event);");
		content.newLineIfNotEmpty();
		content.append("};");
		content.newLine();
		content.newLine();
		content.append("} /* namespace sc::timer */");
		content.newLine();
		content.append("} /* namespace sc */");
		content.newLine();
		content.newLine();
		content.append("#endif /* SC_TIMER_SERVICE_H_ */");
		content.newLine();
		return content.toString();
	}

	public CharSequence includes() {
		StringConcatenation content = new StringConcatenation();
		// The timer interface is included by its file name alone, so it must lie beside this
		// header.
		content.append("#include \"" + _cppFileNaming.h(_cppFileNaming.timerInterfaceModule()) + "\"");
		content.newLineIfNotEmpty();
		content.append("#include <cstddef>");
		content.newLine();
		return content;
	}

	/**
	 * The service stores the pointer to the user's array as given. The constructor does not
	 * allocate or copy tasks.
	 */
	protected CharSequence tasksArrayMember() {
		return _cppNaming.timerServiceImplementationTask() + "* tasks;";
	}

	/**
	 * Every task starts free, chained in index order. For length 3 the links are 1, 2 and 3, the
	 * free list starts at 0, and the active list is empty. With length 0 both lists are empty. The
	 * loop reads the member length, which is set first because it is declared first.
	 */
	protected CharSequence timerServiceConstructor() {
		StringConcatenation content = new StringConcatenation();
		content.append(_cppNaming.timerServiceImplementation() + "(" + _cppNaming.timerServiceImplementationTask() + "* tasks_, size_t length_) :");
		content.newLineIfNotEmpty();
		content.append("\tlength(length_),");
		content.newLine();
		content.append("\ttasks(tasks_),");
		content.newLine();
		content.append("\tnext_active_task(length_),");
		content.newLine();
		content.append("\tnext_free_task(0)");
		content.newLine();
		content.append("{");
		content.newLine();
		content.append("\tfor (size_t i = 0; i < length; ++i) {");
		content.newLine();
		content.append("\t\ttasks[i].next_task_idx = i+1;");
		content.newLine();
		content.append("\t}");
		content.newLine();
		content.append("}");
		content.newLine();
		return content;
	}

	/**
	 * Lets the task no longer hold the state machine.
	 */
	public CharSequence resetHandle(String handle) {
		// This returns a statement: resetHandle("t.data.handle") gives "t.data.handle = nullptr;".
		return handle + " = nullptr;";
	}

	/**
	 * The destructor is virtual so the task data can be deleted through a base pointer.
	 */
	protected CharSequence taskDataDestructor() {
		return "virtual ~TaskData() {}";
	}

	protected CharSequence nullptrInit() {
		return " : handle(nullptr), owner(nullptr)";
	}

	protected CharSequence timeBasedInit() {
		return ", event(0), period(0), periodic(false)";
	}
}

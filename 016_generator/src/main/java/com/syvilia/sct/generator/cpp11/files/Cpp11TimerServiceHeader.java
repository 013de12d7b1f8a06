/*
 * Supplies the C++11 forms of the timer service header fragments. The task storage is declared as
 * a unique pointer to an array of tasks. The emitted constructor takes that storage by move and
 * chains every task to the next index. It also replaces the handle reset and the task data
 * destructor, and turns the null pointer and time based init fragments into empty text.
 */
package com.syvilia.sct.generator.cpp11.files;

import com.syvilia.sct.generator.cpp.files.TimerServiceHeader;

import org.eclipse.xtend2.lib.StringConcatenation;

public class Cpp11TimerServiceHeader extends TimerServiceHeader{

	@Override
	public CharSequence includes() {
		CharSequence includes = super.includes();
		StringConcatenation content = new StringConcatenation();
		content.append(_cppPointers.memoryInclude());
		content.newLineIfNotEmpty();
		content.append("#include <vector>");
		content.newLine();
		content.append("#include <algorithm>");
		content.newLine();
		// The inherited includes come first, and the memory, vector and algorithm includes are
		// appended after them.
		return includes + content.toString();
	}

	@Override
	protected CharSequence tasksArrayMember() {
		// The exact member text depends on what `uniquePtr` and `pointerType` emit around the task
		// type followed by `[]`.
		final StringConcatenation content = new StringConcatenation();
		content.append(_cppPointers.uniquePtr());
		content.append(_cppNaming.timerServiceImplementationTask());
		content.append("[]");
		content.append(_cppPointers.pointerType());
		content.append(" tasks;");
		content.newLineIfNotEmpty();
		return content;
	}

	@Override
	protected CharSequence timerServiceConstructor() {
		StringConcatenation content = new StringConcatenation();
		content.append(_cppNaming.timerServiceImplementation());
		content.append("(");
		content.append(_cppPointers.uniquePtr());
		content.append(_cppNaming.timerServiceImplementationTask());
		content.append("[]");
		content.append(_cppPointers.pointerType());
		// The tasks parameter is an rvalue reference, so callers of the generated constructor must
		// hand over their pointer with a move.
		content.append("&& tasks_, size_t length_) :");
		content.newLineIfNotEmpty();
		content.append("\t");
		content.append("length(length_), //");
		content.newLine();
		content.append("\t");
		content.append("tasks{std::move(tasks_)}, //");
		content.newLine();
		content.append("\t");
		// The active chain starts at `length_`, the same value that the loop below gives the last
		// task's next index. With length 3 the free chain runs 0→1→2→3, and the active start is
		// also 3.
		content.append("next_active_task(length_), //");
		content.newLine();
		content.append("\t");
		content.append("next_free_task(0) // ");
		content.newLine();
		content.append("{");
		content.newLine();
		content.append("\t");
		content.append("for (size_t i = 0; i < length; ++i) {");
		content.newLine();
		content.append("\t\t");
		content.append("tasks[i].next_task_idx = i+1;");
		content.newLine();
		content.append("\t");
		content.append("}");
		content.newLine();
		content.append("}");
		content.newLine();
		return content;
	}

	@Override
	public CharSequence resetHandle(final String handle) {
		final StringConcatenation _builder = new StringConcatenation();
		_builder.append(handle);
		// The reset statement is the handle name followed by whatever text `freePointer` provides,
		// closed by a semicolon.
		_builder.append(_cppPointers.freePointer());
		_builder.append(";");
		return _builder;
	}
	
	@Override
	protected CharSequence taskDataDestructor(){
		StringConcatenation content = new StringConcatenation();
		// A virtual defaulted destructor lets task data be destroyed through a base pointer.
		content.append("virtual ~TaskData() = default;");
		content.newLine();
		return content;
	}
	
	/**
	 * Returns an empty builder, so no null pointer init is emitted in C++11 output.
	 */
	@Override
	protected CharSequence nullptrInit(){
		StringConcatenation content = new StringConcatenation();
		return content;
	}
	
	@Override
	protected CharSequence timeBasedInit(){
		StringConcatenation content = new StringConcatenation();
		return content;
	}
}

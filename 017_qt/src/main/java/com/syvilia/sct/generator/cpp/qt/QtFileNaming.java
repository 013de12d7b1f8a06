/*
 * Names the timer service module sc_qt_timerservice in Qt output.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.syvilia.sct.generator.cpp.CppFileNaming;

public class QtFileNaming extends CppFileNaming {
	
	@Override
	public String timerServiceModule() {
		return "sc_qt_timerservice";
	}
}

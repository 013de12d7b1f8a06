package com.syvilia.sct.generator.cpp.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.cpp.features.GenmodelEntriesExtension;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * sc_types.h: the types of the namespace <code>sc</code> that generated state machines are written in;
 * the type of time values is the GeneralFeatures' timerServiceTimeType if it names one.
 */
public class Types implements IContentTemplate {

	@Inject
	@Extension
	protected GenmodelEntriesExtension _genmodelEntriesExtension;

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		String licenseText = _genmodelEntriesExtension.getLicenseText(entry);
		// The text is pasted as the typedef as it stands. An empty value falls back to int32_t.
		String timeType = _genmodelEntriesExtension.getTimerServiceTimeType(entry);
		// The block is passed through formatted(), so any literal percent sign in it has to be
		// written as "%%". eventid is intptr_t, an integer as wide as a pointer.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#ifndef SC_TYPES_H_
				#define SC_TYPES_H_

				#include <cstddef>
				#include <cstdint>
				#include <string>

				namespace sc {

				/*! The types of the statechart language as generated state machines hold them. */
				typedef int32_t integer;
				typedef double real;
				typedef uint16_t ushort;
				typedef uint16_t errorCode;

				/*! The id of an event, e.g. of a time event that the timer service hands back when it is due. */
				typedef intptr_t eventid;

				/*! Time values in milliseconds. */
				typedef %s time;

				} /* namespace sc */

				#endif /* SC_TYPES_H_ */
				""".formatted(timeType.isEmpty() ? "int32_t" : timeType);
	}
}

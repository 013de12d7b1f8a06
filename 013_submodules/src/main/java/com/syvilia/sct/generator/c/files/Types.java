package com.syvilia.sct.generator.c.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.c.IContentTemplate;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtext.xbase.lib.Extension;

/**
 * sc_types.h: the types and literals that generated state machines are written in, for all of them.
 */
public class Types implements IContentTemplate {

	@Inject
	@Extension
	protected GenmodelEntries _genmodelEntries;

	@Override
	public String content(ExecutionFlow flow, GeneratorEntry entry, IGenArtifactConfigurations locations) {
		// An empty license text adds nothing; any other is followed by a blank line.
		String licenseText = _genmodelEntries.getLicenseText(entry);
		// Not formatted, so % needs no doubling here. sc_integer is 32 bits on every platform.
		// sc_null is defined only if not yet defined, so a build can supply its own; C++ gets 0
		// because void* does not convert implicitly to other pointer types.
		return (licenseText.isEmpty() ? "" : licenseText + "\n\n") + """
				#ifndef SC_TYPES_H_
				#define SC_TYPES_H_

				#include <stdint.h>
				#include <stdbool.h>

				#ifdef __cplusplus
				extern "C" {
				#endif

				/*! The types of the statechart language as generated state machines hold them. */
				typedef int32_t  sc_integer;
				typedef double   sc_real;
				typedef bool     sc_boolean;
				typedef char*    sc_string;

				/*! The id of a time event, which the timer service hands back when it is due. */
				typedef void*    sc_eventid;
				typedef intptr_t sc_intptr_t;

				#ifndef sc_null
				#ifdef __cplusplus
				#define sc_null 0
				#else
				#define sc_null ((void*)0)
				#endif
				#endif

				#define bool_true true
				#define bool_false false

				#ifdef __cplusplus
				}
				#endif

				#endif /* SC_TYPES_H_ */
				""";
	}
}

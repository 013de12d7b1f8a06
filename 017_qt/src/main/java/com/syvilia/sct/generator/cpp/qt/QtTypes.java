/*
 * Builds the text of the Qt variant's C++ types header as one string by appending lines in a fixed
 * order to a StringConcatenation. The order is license text, an include guard derived from the
 * types module name, the standard integer header, guarded macros for the basic statechart types,
 * unguarded typedefs, a guarded null literal, and guarded error-code macros for operation
 * callbacks. The guard's #endif is appended last, so the whole body lies inside it.
 */
package com.syvilia.sct.generator.cpp.qt;

import com.google.inject.Inject;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.c.extensions.GenmodelEntries;
import com.syvilia.sct.generator.c.types.CLiterals;
import com.syvilia.sct.generator.cpp.CppNaming;
import com.syvilia.sct.generator.cpp.ErrorCode;
import com.syvilia.sct.generator.cpp.files.Types;
import com.syvilia.sct.model.sexec.ExecutionFlow;
import com.syvilia.sct.model.sgen.GeneratorEntry;

public class QtTypes extends Types {

	@Inject
	@Extension
	private CppNaming cppNaming;

	@Inject
	@Extension
	private CLiterals cLiterals;

	@Inject
	@Extension
	private GenmodelEntries genmodelEntries;

	/**
	 * The builder argument is not used: the output depends only on the flow, through the types
	 * module name, and on the entry, through its license text.
	 */
	@Override
	public String content(ExecutionFlow it, GeneratorEntry entry, IGenArtifactConfigurations builder) {
		StringConcatenation _builder = new StringConcatenation();
		String _licenseText = this.genmodelEntries.getLicenseText(entry);
		_builder.append(_licenseText);
		// newLineIfNotEmpty breaks only when the license left text on the current line, so an
		// empty license adds no break here, while the newLine that follows still leaves a blank
		// line before the guard.
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		// Both guard lines compute the define name separately from the same module, so a define of
		// FOO_TYPES yields #ifndef FOO_TYPES_H_ and #define FOO_TYPES_H_.
		_builder.append("#ifndef ");
		String _define = this.cppNaming.define(this.cppNaming.typesModule(it));
		_builder.append(_define);
		_builder.append("_H_");
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		String _define_1 = this.cppNaming.define(this.cppNaming.typesModule(it));
		_builder.append(_define_1);
		_builder.append("_H_");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("/* As <cstdint> is not available on all platforms we choose to include <stdint.h>. You can switch to <cstdint> by commenting and uncommenting the lines below.*/");
		_builder.newLine();
		_builder.append("// #include <cstdint>");
		_builder.newLine();
		// stdint.h supplies int_fast16_t, uint_fast16_t, int16_t and intptr_t, which the typedefs
		// below use.
		_builder.append("#include <stdint.h>");
		_builder.newLine();
		_builder.newLine();
		// Each basic type is a macro inside #ifndef, so a definition made earlier by the build or
		// an included header takes precedence: if sc_integer is already defined as long, the int
		// mapping here is skipped.
		_builder.append("#ifndef ");
		_builder.append("sc_string");
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		_builder.append("sc_string");
		_builder.append("      char*");
		_builder.newLineIfNotEmpty();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("#ifndef ");
		_builder.append("sc_integer");
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		_builder.append("sc_integer");
		_builder.append(" int");
		_builder.newLineIfNotEmpty();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("#ifndef ");
		_builder.append("sc_real");
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		_builder.append("sc_real");
		_builder.append(" double");
		_builder.newLineIfNotEmpty();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("#ifndef ");
		_builder.append("sc_boolean");
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		_builder.append("sc_boolean");
		_builder.append(" bool");
		_builder.newLineIfNotEmpty();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.newLine();
		// Unlike the macros above, these typedefs are emitted without a guard, so an earlier
		// definition cannot replace them.
		_builder.append("typedef int_fast16_t   ");
		_builder.append("sc_short");
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.append("typedef uint_fast16_t  ");
		_builder.append("sc_ushort");
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.append("typedef int16_t\t\t   ");
		_builder.append("sc_errorCode");
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("typedef intptr_t       ");
		_builder.append("sc_eventid");
		_builder.append(";");
		_builder.newLineIfNotEmpty();
		_builder.newLine();
		_builder.append("#ifndef ");
		// CLiterals supplies the spelling of the null literal, which is defined as 0 only when no
		// definition exists yet, so any existing platform definition stays in place.
		String _nULL_LITERAL = this.cLiterals.NULL_LITERAL();
		_builder.append(_nULL_LITERAL);
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		String _nULL_LITERAL_1 = this.cLiterals.NULL_LITERAL();
		_builder.append(_nULL_LITERAL_1);
		_builder.append(" 0");
		_builder.newLineIfNotEmpty();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("/* Error codes and mask can be used to check unimplemented operation callbacks. They can be activated in the API feature within the .sgen file.*/");
		_builder.newLine();
		_builder.append("#ifndef ");
		// The mask comes first, and each of the three init codes below is defined as this mask
		// name ORed with its own hex value.
		String _name = ErrorCode.OCB_INIT_MASK.getName();
		_builder.append(_name);
		_builder.newLineIfNotEmpty();
		// The binary form appears only inside a generated comment, while the macro itself uses the
		// hex form of the same ErrorCode constant.
		_builder.append("// Original binary value: ");
		String _binaryValue = ErrorCode.OCB_INIT_MASK.getBinaryValue();
		_builder.append(_binaryValue);
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		String _name_1 = ErrorCode.OCB_INIT_MASK.getName();
		_builder.append(_name_1);
		_builder.append(" ");
		String _hexValue = ErrorCode.OCB_INIT_MASK.getHexValue();
		_builder.append(_hexValue);
		_builder.newLineIfNotEmpty();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("#ifndef ");
		// Each init code follows the same pattern: a guard on its name, a comment with the mask
		// name ORed with its binary value, and a define that ORs the mask name with its hex value.
		// The define is parenthesised so the OR stays grouped wherever the macro expands inside a
		// larger expression.
		String _name_2 = ErrorCode.OCB_DEFAULT_INIT.getName();
		_builder.append(_name_2);
		_builder.newLineIfNotEmpty();
		_builder.append("// Original binary value: (");
		String _name_3 = ErrorCode.OCB_INIT_MASK.getName();
		_builder.append(_name_3);
		_builder.append(" | ");
		String _binaryValue_1 = ErrorCode.OCB_DEFAULT_INIT.getBinaryValue();
		_builder.append(_binaryValue_1);
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		String _name_4 = ErrorCode.OCB_DEFAULT_INIT.getName();
		_builder.append(_name_4);
		_builder.append(" (");
		String _name_5 = ErrorCode.OCB_INIT_MASK.getName();
		_builder.append(_name_5);
		_builder.append(" | ");
		String _hexValue_1 = ErrorCode.OCB_DEFAULT_INIT.getHexValue();
		_builder.append(_hexValue_1);
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("#ifndef ");
		String _name_6 = ErrorCode.OCB_NAMED_INIT.getName();
		_builder.append(_name_6);
		_builder.newLineIfNotEmpty();
		_builder.append("// Original binary value: ");
		String _name_7 = ErrorCode.OCB_INIT_MASK.getName();
		_builder.append(_name_7);
		_builder.append(" | ");
		String _binaryValue_2 = ErrorCode.OCB_NAMED_INIT.getBinaryValue();
		_builder.append(_binaryValue_2);
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		String _name_8 = ErrorCode.OCB_NAMED_INIT.getName();
		_builder.append(_name_8);
		_builder.append(" (");
		String _name_9 = ErrorCode.OCB_INIT_MASK.getName();
		_builder.append(_name_9);
		_builder.append(" | ");
		String _hexValue_2 = ErrorCode.OCB_NAMED_INIT.getHexValue();
		_builder.append(_hexValue_2);
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		_builder.append("#ifndef ");
		String _name_10 = ErrorCode.OCB_INTERNAL_INIT.getName();
		_builder.append(_name_10);
		_builder.newLineIfNotEmpty();
		_builder.append("// Original binary value: #define (");
		String _name_11 = ErrorCode.OCB_INIT_MASK.getName();
		_builder.append(_name_11);
		_builder.append(" | ");
		String _binaryValue_3 = ErrorCode.OCB_INTERNAL_INIT.getBinaryValue();
		_builder.append(_binaryValue_3);
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append("#define ");
		String _name_12 = ErrorCode.OCB_INTERNAL_INIT.getName();
		_builder.append(_name_12);
		_builder.append(" (");
		String _name_13 = ErrorCode.OCB_INIT_MASK.getName();
		_builder.append(_name_13);
		_builder.append(" | ");
		String _hexValue_3 = ErrorCode.OCB_INTERNAL_INIT.getHexValue();
		_builder.append(_hexValue_3);
		_builder.append(")");
		_builder.newLineIfNotEmpty();
		_builder.append("#endif");
		_builder.newLine();
		_builder.newLine();
		// The closing #endif computes the define name once more, only for its trailing comment,
		// and the finished header is returned as a plain String.
		_builder.append("#endif /* ");
		String _define_2 = this.cppNaming.define(this.cppNaming.typesModule(it));
		_builder.append(_define_2);
		_builder.append("_H_ */");
		_builder.newLineIfNotEmpty();
		return _builder.toString();
	}

}

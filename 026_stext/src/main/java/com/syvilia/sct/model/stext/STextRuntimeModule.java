package com.syvilia.sct.model.stext;

import com.syvilia.base.expressions.conversion.ExpressionsValueConverterService;
import com.syvilia.sct.model.stext.serializer.STextTransientValueService;

import org.eclipse.xtext.conversion.IValueConverterService;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService;

/**
 * The SText language's Guice bindings: the generated ones (among them the hand-written
 * serializer.STextSemanticSequencer) plus the value converters of the Expressions literals and the
 * serializer's view of transient features.
 */
public class STextRuntimeModule extends AbstractSTextRuntimeModule {

	@Override
	public Class<? extends IValueConverterService> bindIValueConverterService() {
		return ExpressionsValueConverterService.class;
	}

	public Class<? extends ITransientValueService> bindSerializerTransientValueService() {
		return STextTransientValueService.class;
	}
}

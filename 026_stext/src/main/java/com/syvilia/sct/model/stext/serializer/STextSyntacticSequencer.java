package com.syvilia.sct.model.stext.serializer;

/**
 * The SText serializer's syntactic sequencer (keywords and hidden tokens between the values): the generated
 * default.
 */
public class STextSyntacticSequencer extends AbstractSTextSyntacticSequencer {
}

package com.syvilia.sct.generator.cpp.files;

import com.syvilia.sct.generator.c.IContentTemplate;

/**
 * <code>&lt;Name&gt;Meta.h</code>: the names of a state machine's features and states, which the
 * generator of a C++ standard writes.
 */
public abstract class MetaHeader implements IContentTemplate {

}

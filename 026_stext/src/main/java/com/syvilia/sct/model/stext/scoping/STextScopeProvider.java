package com.syvilia.sct.model.stext.scoping;

/**
 * The SText language's scope provider: so far the inherited default (local names, then imported namespaces,
 * then the global index).
 */
public class STextScopeProvider extends AbstractSTextScopeProvider {
}

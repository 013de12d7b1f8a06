package com.syvilia.sct.generator.core;

/***
 * marker interface for generators
 */
public interface ISCTGenerator {}

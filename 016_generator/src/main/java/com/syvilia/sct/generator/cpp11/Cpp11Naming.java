package com.syvilia.sct.generator.cpp11;

import com.syvilia.sct.generator.cpp.CppNaming;

/**
 * The names of C++11 code, those of {@link CppNaming}: the naming that the C++11 generator binds and
 * the generators built on it extend.
 */
public class Cpp11Naming extends CppNaming {

}

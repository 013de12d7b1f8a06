/*
 * Supplies the C++11 override marker as text, with a leading space so it can follow a member
 * signature directly.
 */
package com.syvilia.sct.generator.cpp11;

import com.syvilia.sct.generator.cpp.CppOverride;

import org.eclipse.xtend2.lib.StringConcatenation;

@SuppressWarnings("all")
public class Cpp11Override extends CppOverride {
  @Override
  public CharSequence _override() {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append(" ");
    _builder.append("override");
    return _builder;
  }
}

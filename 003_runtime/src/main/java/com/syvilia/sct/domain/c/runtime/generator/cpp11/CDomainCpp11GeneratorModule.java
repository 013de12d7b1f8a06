/*
 * Module whose bind methods select the C++11 variants for C-domain generation: the domain type
 * system access, the C++11 expressions generator and the C++11 domain expression code. Each method
 * returns a class, not an instance.
 */
package com.syvilia.sct.domain.c.runtime.generator.cpp11;

import com.syvilia.sct.domain.c.runtime.generator.cpp.CDomainCppExpressionCode;
import com.syvilia.sct.domain.c.runtime.generator.cpp.CDomainCppGeneratorModule;
import com.syvilia.sct.generator.core.types.ICodegenTypeSystemAccess;
import com.syvilia.sct.generator.cpp.CppExpressionsGenerator;
import com.syvilia.sct.generator.cpp11.Cpp11ExpressionsGenerator;

@SuppressWarnings("all")
public class CDomainCpp11GeneratorModule extends CDomainCppGeneratorModule {
  @Override
  public Class<? extends ICodegenTypeSystemAccess> bindICodegenTypeSystemAccess() {
    return Cpp11DomainCTypeSystemAccess.class;
  }
  
  @Override
  public Class<? extends CppExpressionsGenerator> bindExpressionCode() {
    return Cpp11ExpressionsGenerator.class;
  }
  
  /**
   * Returns the C++11 subclass shown above, so domain expressions get the C++11 string,
   * active-state and relation rendering.
   */
  public Class<? extends CDomainCppExpressionCode> bindDomainCode() {
    return CDomainCpp11ExpressionCode.class;
  }
}

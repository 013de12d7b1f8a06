package com.syvilia.sct.domain.java.ui.simulation;

import com.syvilia.sct.simulation.core.sexec.interpreter.StextExpressionInterpreter;

/**
 * The expression interpreter of the Java domain: that of SText, whose operation calls reach the Java
 * executors that the simulation module binds (static methods and constructors, instance methods).
 */
public class JavaDomainExpressionInterpreter extends StextExpressionInterpreter {
}

package com.syvilia.sct.generator.builder.console;

import com.syvilia.sct.generator.core.execution.DefaultGeneratorLogger;

/**
 * The console of the generator builder, where generators and simulations report to the user: the
 * program's standard output, as with the default logger.
 */
public class EclipseConsoleLogger extends DefaultGeneratorLogger {
}

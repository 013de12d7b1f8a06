package com.syvilia.sct.model.stext.concepts;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvilia.base.types.ComplexType;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.Operation;
import com.syvilia.base.types.Package;
import com.syvilia.base.types.TypeBuilder;
import com.syvilia.base.types.annotations.TypeAnnotations;
import com.syvilia.base.types.libraries.AbstractTypeLibrary;

import org.eclipse.emf.common.util.URI;

/**
 * The logger that instrumented statecharts write to: package "logger" with the reference type Logger
 * and its operation write(format: string, args: any...), which formats like printf.
 */
@Singleton
public class LoggerTypeLibrary extends AbstractTypeLibrary {

	public static final URI LIBRARY_URI = URI.createURI("stext.logger");
	public static final String LOGGER_PACKAGE = "logger";
	public static final String LOGGER_TYPE = "Logger";
	public static final String WRITE_OPERATION = "write";

	@Inject
	protected TypeBuilder typeBuilder;

	@Inject
	protected TypeAnnotations typeAnnotations;

	@Override
	public URI getLibraryURI() {
		return LIBRARY_URI;
	}

	@Override
	protected Package createLibraryPackage() {
		Package logger = typeBuilder._package(LOGGER_PACKAGE);
		ComplexType loggerType = typeBuilder._public(typeBuilder._complexType(LOGGER_TYPE));
		// Marks Logger as a reference type.
		typeAnnotations.annotateAsReferenceType(loggerType);
		Operation write = typeBuilder._public(typeBuilder._op(WRITE_OPERATION, typeBuilder._void()));
		typeBuilder._param(write, "format", typeBuilder._string());
		typeBuilder._param(write, "args", typeBuilder._any());
		// Index 1 is args, the second _param added. Varargs and optional together make
		// write(format) with no args valid.
		write.getParameters().get(1).setVarArgs(true);
		write.getParameters().get(1).setOptional(true);
		loggerType.getFeatures().add(write);
		logger.getMember().add(loggerType);
		return logger;
	}

	public Package getLoggerPackage() {
		return getLibraryPackage();
	}

	public ComplexType getLoggerType() {
		return complexType(LOGGER_TYPE);
	}

	public Operation loggerWrite() {
		// Null if the Logger type has no write operation.
		for (Declaration feature : getLoggerType().getFeatures()) {
			if (feature instanceof Operation && WRITE_OPERATION.equals(feature.getName())) {
				return (Operation) feature;
			}
		}
		return null;
	}
}

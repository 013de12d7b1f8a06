package com.syvilia.sct.generator.genmodel.validation;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsPackage;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.sgen.FeatureConfiguration;
import com.syvilia.sct.model.sgen.FeatureParameter;
import com.syvilia.sct.model.sgen.FeatureParameterValue;
import com.syvilia.sct.model.sgen.FeatureType;
import com.syvilia.sct.model.sgen.FeatureTypeLibrary;
import com.syvilia.sct.model.sgen.GeneratorEntry;
import com.syvilia.sct.model.sgen.GeneratorModel;
import com.syvilia.sct.model.sgen.SGenPackage;
import com.syvilia.sct.model.sgen.extensions.GeneratorDescriptor;
import com.syvilia.sct.model.sgen.extensions.GeneratorRegistry;
import com.syvilia.sct.model.sgen.extensions.IDefaultFeatureValueProvider;
import com.syvilia.sct.model.sgen.extensions.LibraryRegistry;
import com.syvilia.sct.model.sgen.util.ValueExpressions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.validation.Check;

/**
 * The checks of generator models against the contributed generators and feature libraries. Unresolved
 * references (unknown elements, features, parameters, properties and types) are reported here, not as
 * linking errors (linking.SGenLinkingDiagnosticMessageProvider), so that a plain Diagnostician, as SCC
 * runs it, reports them too. A feature of an unknown generator and a parameter of an unknown feature are
 * not reported: the unknown generator or feature is.
 */
public class SGenValidator extends AbstractSGenValidator {

	/**
	 * The generator id, as written in the model.
	 */
	public static final String MSG_UNKNOWN_GENERATOR = "Unknown generator '%s'.";
	/** The content type and the name of the element. */
	public static final String MSG_UNKNOWN_ELEMENT = "Unknown %s '%s'.";
	public static final String MSG_UNKNOWN_FEATURE = "Unknown feature '%s'.";
	/** The parameter and the feature. */
	public static final String MSG_UNKNOWN_PARAMETER = "Unknown parameter '%s' of feature '%s'.";
	public static final String MSG_UNKNOWN_PROPERTY = "Unknown property '%s'.";
	public static final String MSG_UNKNOWN_TYPE = "Unknown type '%s'.";
	public static final String MSG_MISSING_FEATURE = "The required feature '%s' is missing.";
	/** The parameter and the feature. */
	public static final String MSG_MISSING_PARAMETER = "The required parameter '%s' of feature '%s' is missing.";
	public static final String MSG_DUPLICATE_FEATURE = "Duplicate feature '%s'.";
	/** The parameter and its type. */
	public static final String MSG_WRONG_TYPE = "The value of parameter '%s' must be of type %s.";
	/** The parameter and why. */
	public static final String MSG_INVALID_VALUE = "The value of parameter '%s' cannot be evaluated: %s";
	public static final String MSG_DEPRECATED_FEATURE = "The feature '%s' is deprecated.";
	public static final String MSG_DEPRECATED_PARAMETER = "The parameter '%s' is deprecated.";

	@Inject
	private ITypeSystem typeSystem;

	@Check
	public void checkGeneratorId(GeneratorModel model) {
		// A generator id that no contributed generator has, including a null id, is reported on
		// the id.
		if (GeneratorRegistry.getGenerator(model.getGeneratorId()) == null) {
			error(String.format(MSG_UNKNOWN_GENERATOR, model.getGeneratorId()), SGenPackage.Literals.GENERATOR_MODEL__GENERATOR_ID);
		}
	}

	@Check
	public void checkElementRef(GeneratorEntry entry) {
		EObject element = entry.getElementRef();
		// A null element and an unresolved proxy are both unknown. The name is taken from the
		// text, because a proxy has no name to give.
		if (element == null || element.eIsProxy()) {
			error(String.format(MSG_UNKNOWN_ELEMENT, entry.getContentType(), linkText(entry, SGenPackage.Literals.GENERATOR_ENTRY__ELEMENT_REF)),
					SGenPackage.Literals.GENERATOR_ENTRY__ELEMENT_REF);
		}
	}

	@Check
	public void checkPropertyReference(ElementReferenceExpression expression) {
		EObject reference = expression.getReference();
		if (reference == null || reference.eIsProxy()) {
			error(String.format(MSG_UNKNOWN_PROPERTY, linkText(expression, ExpressionsPackage.Literals.ELEMENT_REFERENCE_EXPRESSION__REFERENCE)),
					ExpressionsPackage.Literals.ELEMENT_REFERENCE_EXPRESSION__REFERENCE);
		}
	}

	@Check
	public void checkType(TypeSpecifier specifier) {
		Type type = specifier.getType();
		if (type == null || type.eIsProxy()) {
			error(String.format(MSG_UNKNOWN_TYPE, linkText(specifier, TypesPackage.Literals.TYPE_SPECIFIER__TYPE)), TypesPackage.Literals.TYPE_SPECIFIER__TYPE);
		}
	}

	@Check
	public void checkRequiredFeatures(GeneratorEntry entry) {
		// With no model or an unknown generator, the required features cannot be known.
		// checkGeneratorId reports the unknown generator.
		GeneratorModel model = EcoreUtil2.getContainerOfType(entry, GeneratorModel.class);
		GeneratorDescriptor generator = model == null ? null : GeneratorRegistry.getGenerator(model.getGeneratorId());
		if (generator == null) {
			return;
		}
		// Names already reported, so that a required feature type named in two libraries is
		// reported only once.
		Set<String> names = new HashSet<>();
		// This throws IllegalStateException if one of the generator's libraries is not contributed
		// or cannot be built.
		for (FeatureTypeLibrary library : generator.getFeatureTypeLibraries()) {
			for (FeatureType type : library.getTypes()) {
				// The name is added only when the feature is required and missing, because the add
				// is the last operand of the &&.
				if (!type.isOptional() && entry.getFeatureConfiguration(type.getName()) == null && names.add(type.getName())) {
					error(String.format(MSG_MISSING_FEATURE, type.getName()), SGenPackage.Literals.GENERATOR_ENTRY__ELEMENT_REF);
				}
			}
		}
	}

	@Check
	public void checkDuplicateFeatures(GeneratorEntry entry) {
		Set<String> names = new HashSet<>();
		for (FeatureConfiguration configuration : entry.getFeatures()) {
			FeatureType type = configuration.getType();
			// Unresolved types are skipped here, because checkFeatureConfiguration reports them.
			// The first configuration of a name is kept, and each later one gets the error on
			// itself.
			if (type != null && !type.eIsProxy() && !names.add(type.getName())) {
				error(String.format(MSG_DUPLICATE_FEATURE, type.getName()), configuration, SGenPackage.Literals.FEATURE_CONFIGURATION__TYPE);
			}
		}
	}

	/**
	 * A required parameter may be left out if the default value provider of its library gives it a
	 * default value.
	 */
	@Check
	public void checkFeatureConfiguration(FeatureConfiguration configuration) {
		FeatureType type = configuration.getType();
		// Without a resolved type there is nothing more to check. The type is reported unknown
		// only under a known generator; otherwise only the unknown generator is reported.
		if (type == null || type.eIsProxy()) {
			GeneratorModel model = EcoreUtil2.getContainerOfType(configuration, GeneratorModel.class);
			if (model != null && GeneratorRegistry.getGenerator(model.getGeneratorId()) != null) {
				error(String.format(MSG_UNKNOWN_FEATURE, linkText(configuration, SGenPackage.Literals.FEATURE_CONFIGURATION__TYPE)),
						SGenPackage.Literals.FEATURE_CONFIGURATION__TYPE);
			}
			return;
		}
		if (type.isDeprecated()) {
			warning(withComment(String.format(MSG_DEPRECATED_FEATURE, type.getName()), type.getComment()),
					SGenPackage.Literals.FEATURE_CONFIGURATION__TYPE);
		}
		// The entry may be null, and the provider then gets a null context.
		GeneratorEntry entry = EcoreUtil2.getContainerOfType(configuration, GeneratorEntry.class);
		for (FeatureParameter parameter : type.getParameters()) {
			if (!parameter.isOptional() && configuration.getParameterValue(parameter.getName()) == null
					&& LibraryRegistry.createDefaultValue(parameter, entry == null ? null : entry.getElementRef()) == null) {
				error(String.format(MSG_MISSING_PARAMETER, parameter.getName(), type.getName()), SGenPackage.Literals.FEATURE_CONFIGURATION__TYPE);
			}
		}
	}

	/**
	 * The value must be of its parameter's type; then the default value provider of the parameter's
	 * library checks it.
	 */
	@Check
	public void checkParameterValue(FeatureParameterValue value) {
		FeatureParameter parameter = value.getParameter();
		// An unknown parameter is reported only when its feature is known; otherwise the feature
		// is what gets reported.
		if (parameter == null || parameter.eIsProxy()) {
			FeatureConfiguration configuration = EcoreUtil2.getContainerOfType(value, FeatureConfiguration.class);
			FeatureType type = configuration == null ? null : configuration.getType();
			if (type != null && !type.eIsProxy()) {
				error(String.format(MSG_UNKNOWN_PARAMETER, linkText(value, SGenPackage.Literals.FEATURE_PARAMETER_VALUE__PARAMETER), type.getName()),
						SGenPackage.Literals.FEATURE_PARAMETER_VALUE__PARAMETER);
			}
			return;
		}
		if (parameter.isDeprecated()) {
			warning(withComment(String.format(MSG_DEPRECATED_PARAMETER, parameter.getName()), parameter.getComment()),
					SGenPackage.Literals.FEATURE_PARAMETER_VALUE__PARAMETER);
		}
		// Evaluating would throw "Not a property" and give a second error for the same cause.
		if (hasUnknownProperty(value.getExpression())) {
			// reported by checkPropertyReference
			return;
		}
		Object result;
		try {
			result = ValueExpressions.evaluate(value.getExpression());
		} catch (IllegalArgumentException | ArithmeticException e) {
			error(String.format(MSG_INVALID_VALUE, parameter.getName(), e.getMessage()), SGenPackage.Literals.FEATURE_PARAMETER_VALUE__EXPRESSION);
			return;
		}
		Type parameterType = parameter.getParameterType();
		// A null result (a null literal or no expression) passes, as does a parameter without a
		// type.
		if (result != null && parameterType != null && !typeSystem.isSuperType(typeOf(result), parameterType)) {
			error(String.format(MSG_WRONG_TYPE, parameter.getName(), parameterType.getName()), SGenPackage.Literals.FEATURE_PARAMETER_VALUE__EXPRESSION);
			// Returning here means the provider only sees values of the parameter's type, which is
			// what it expects.
			return;
		}
		FeatureType featureType = parameter.getFeatureType();
		IDefaultFeatureValueProvider provider = featureType == null ? null : LibraryRegistry.getDefaultProvider(featureType.getLibrary());
		if (provider != null) {
			report(provider.validateParameterValue(value));
		}
	}

	private static boolean hasUnknownProperty(Expression expression) {
		if (expression == null) {
			return false;
		}
		// eAllOfType includes the expression itself
		for (ElementReferenceExpression reference : EcoreUtil2.eAllOfType(expression, ElementReferenceExpression.class)) {
			if (reference.getReference() == null || reference.getReference().eIsProxy()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The name the model gives for the reference, as written.
	 */
	private static String linkText(EObject object, EReference reference) {
		List<INode> nodes = NodeModelUtils.findNodesForFeature(object, reference);
		// The result is an empty string when the object has no node for the reference, e.g. a
		// model built without parsing.
		return nodes.isEmpty() ? "" : NodeModelUtils.getTokenText(nodes.get(0));
	}

	/**
	 * Order matters: Integer is tested before Number, or an int would be typed real. Float and
	 * Double are real. Anything else, a String, is string.
	 */
	private Type typeOf(Object value) {
		if (value instanceof Boolean) {
			return typeSystem.getType(ITypeSystem.BOOLEAN);
		}
		if (value instanceof Integer) {
			return typeSystem.getType(ITypeSystem.INTEGER);
		}
		if (value instanceof Number) {
			return typeSystem.getType(ITypeSystem.REAL);
		}
		return typeSystem.getType(ITypeSystem.STRING);
	}

	private void report(IStatus status) {
		if (status == null) {
			return;
		}
		// Only the top severity and message are reported. OK and CANCEL statuses give nothing.
		switch (status.getSeverity()) {
		case IStatus.ERROR:
			error(status.getMessage(), SGenPackage.Literals.FEATURE_PARAMETER_VALUE__EXPRESSION);
			break;
		case IStatus.WARNING:
			warning(status.getMessage(), SGenPackage.Literals.FEATURE_PARAMETER_VALUE__EXPRESSION);
			break;
		case IStatus.INFO:
			info(status.getMessage(), SGenPackage.Literals.FEATURE_PARAMETER_VALUE__EXPRESSION);
			break;
		default:
			break;
		}
	}

	private static String withComment(String message, String comment) {
		// A null or empty comment leaves the message alone. Otherwise the comment follows after a
		// space.
		return comment == null || comment.isEmpty() ? message : message + " " + comment;
	}
}

/*
 * Infers types of literals for the Java domain and picks the type an integer literal takes from
 * where it appears. doInfer maps each literal kind to a fixed type name. inferByContext chooses an
 * _inferByContext overload from the runtime classes of the literal and its container. The integer
 * overloads pass the type of their context through assertedIntegerType, which reports a
 * non-integer context and falls back to "any". assertAssignable lets an integer value into a
 * variable whose type is a super type of integer, or convertible to it, before the inherited check
 * runs.
 */
package com.syvilia.sct.domain.java.inferrer;

import com.google.inject.Inject;
import com.syvilia.base.expressions.expressions.ArgumentExpression;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.InitializationExpression;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.ReturnExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Event;
import com.syvilia.base.types.Expression;
import com.syvilia.base.types.Property;
import com.syvilia.base.types.Type;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.inferrer.ITypeSystemInferrer;
import com.syvilia.base.types.typesystem.ITypeSystem;
import com.syvilia.sct.model.stext.inferrer.STextTypeInferrer;

import java.util.Arrays;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

public class JavaTypeSystemInferrer extends STextTypeInferrer {
	/**
	 * Injected; the Java runtime module binds ITypeSystem to the shared JavaTypeSystem instance,
	 * which answers every integer check in this class.
	 */
	@Inject
	@Extension
	private ITypeSystem typeSystem;

	public ITypeSystemInferrer.InferenceResult doInfer(IntLiteral literal) {
		return getResultFor("integer");
	}
	
	public ITypeSystemInferrer.InferenceResult doInfer(StringLiteral literal){
		return getResultFor("string");
	}
	/**
	 * Hex literals give the same "integer" result as decimal ones, so later checks cannot tell the
	 * two notations apart.
	 */
	public ITypeSystemInferrer.InferenceResult doInfer(HexLiteral literal){
		return getResultFor("integer");
	}
	
	public ITypeSystemInferrer.InferenceResult doInfer(DoubleLiteral literal){
		return getResultFor("double");
	}
	
	public ITypeSystemInferrer.InferenceResult doInfer(FloatLiteral literal){
		return getResultFor("float");
	}
	
	public ITypeSystemInferrer.InferenceResult doInfer(BoolLiteral literal){
		return getResultFor("boolean");
	}


	
	/**
	 * Integer literals in a general expression context are always inferred as any.
	 */
	protected ITypeSystemInferrer.InferenceResult _inferByContext(IntLiteral lit,
			Expression exp) {
		return getResultFor("any");
	}
	

	protected ITypeSystemInferrer.InferenceResult _inferByContext(IntLiteral e,
			Argument argument) {
		// The argument's own type is found by dispatching again with the argument and its
		// container, which reaches the Argument pairs of inferByContext; a non-integer argument
		// type is reported with the subject "Argument" and the literal becomes "any".
		return assertedIntegerType(inferByContext(argument, argument.eContainer()), "Argument");
	}
	
	/**
	 * Integer literals used as event payload take the type of the event.
	 */
	protected ITypeSystemInferrer.InferenceResult _inferByContext(IntLiteral e,
			EventRaisingExpression context) {

			ITypeSystemInferrer.InferenceResult result = null;

			EObject event = utils.featureOrReference(context.getEvent());

			// Only a reference that resolves to an Event gives the literal a type, namely the
			// event's own type if it is an integer type; any other element, or none, gives "any"
			// without a report.
			if (event instanceof Event) {
				return assertedIntegerType(ITypeSystemInferrer.InferenceResult.from(((Event) event).getType()), "Event payload");
			} else {
				result = getResultFor("any");
			}

			return result;
	}
	
	protected ITypeSystemInferrer.InferenceResult _inferByContext(IntLiteral e,	AssignmentExpression context) {

		ITypeSystemInferrer.InferenceResult result = null;

		EObject variable = utils.featureOrReference(context.getVarRef());
		// Only a Property target is checked, e.g. assigning 5 to a boolean property reports
		// "Assignment target is no integer type." and yields "any"; other or unresolved targets
		// give "any" silently.
		if (variable != null && variable instanceof Property) {

			return assertedIntegerType(inferTypeDispatch(variable), "Assignment target");

		} else {

			result = getResultFor("any");

		}

		return result;
	}
	
	protected ITypeSystemInferrer.InferenceResult _inferByContext(IntLiteral e,
			Property context) {

		ITypeSystemInferrer.InferenceResult result = null;

		TypeSpecifier typeSpecifier = context.getTypeSpecifier();

		boolean hasTypeSpecifier = typeSpecifier != null;
		// With a declared type the literal takes the property's inferred type with no integer
		// check; without one, as in an initialisation that declares no type, the result is
		// "integer".
		if (hasTypeSpecifier)
			result = inferTypeDispatch(context);
		else
			result = getResultFor("integer");

		return result;
	}

	protected ITypeSystemInferrer.InferenceResult assertedIntegerType(
			ITypeSystemInferrer.InferenceResult inferenceResult, String subject) {
		// A null result gives "any" silently; a non-integer result is reported through
		// assertNotType with "<subject> is no integer type." and replaced by "any", so the caller
		// never receives the mismatched type.
		if (inferenceResult != null) {
			boolean isInteger = typeSystem.isInteger(inferenceResult.getType());
			boolean notInteger = !isInteger;
			if (notInteger) {
				assertNotType(inferenceResult, subject +" is no integer type.");
				return getResultFor("any");
			} else {
				return inferenceResult;
			}
		} else {
			return getResultFor("any");
		}
	}
	
	@Override
	public void assertAssignable(ITypeSystemInferrer.InferenceResult varResult,
			ITypeSystemInferrer.InferenceResult valueResult, String msg) {
		Type integerType = typeSystem.getType("integer");
		// Only a value whose type is exactly integer can take an early return; any other value, or
		// a variable type that is neither a super type of integer nor convertible to it, goes to
		// the inherited check with the same message.
		boolean isSame = typeSystem.isSame(valueResult.getType(), integerType);
		if (isSame) {
			boolean isSuperType = typeSystem.isSuperType(varResult.getType(), integerType);
			if (isSuperType){
				return;
			}
			boolean isConvertableTo = typeSystem.isConvertableTo(varResult.getType(), integerType);
			if (isConvertableTo) {
				return;
			}
		}
		super.assertAssignable(varResult, valueResult, msg);
	}

	/**
	 * Dispatches to the most specific _inferByContext overload for the given element and context.
	 */
	@XbaseGenerated
	public ITypeSystemInferrer.InferenceResult inferByContext(EObject e, EObject context) {
		// Pairs are tested in the order written and the first pair whose two instanceof tests pass
		// wins, so moving a check can change which overload runs for an object that matches more
		// than one type.
		if (e instanceof InitializationExpression && context instanceof Property) {
			return _inferByContext((InitializationExpression) e, (Property) context);
		}
		if (e instanceof IntLiteral && context instanceof Property) {
			return _inferByContext((IntLiteral) e, (Property) context);
		}
		if (e instanceof InitializationExpression && context instanceof AssignmentExpression) {
			return _inferByContext((InitializationExpression) e, (AssignmentExpression) context);
		}
		if (e instanceof InitializationExpression && context instanceof EventRaisingExpression) {
			return _inferByContext((InitializationExpression) e, (EventRaisingExpression) context);
		}
		if (e instanceof InitializationExpression && context instanceof ReturnExpression) {
			return _inferByContext((InitializationExpression) e, (ReturnExpression) context);
		}
		if (e instanceof IntLiteral && context instanceof AssignmentExpression) {
			return _inferByContext((IntLiteral) e, (AssignmentExpression) context);
		}
		if (e instanceof IntLiteral && context instanceof EventRaisingExpression) {
			return _inferByContext((IntLiteral) e, (EventRaisingExpression) context);
		}
		if (e instanceof InitializationExpression && context instanceof Argument) {
			return _inferByContext((InitializationExpression) e, (Argument) context);
		}
		if (e instanceof InitializationExpression && context instanceof Expression) {
			return _inferByContext((InitializationExpression) e, (Expression) context);
		}
		if (e instanceof IntLiteral && context instanceof Argument) {
			return _inferByContext((IntLiteral) e, (Argument) context);
		}
		if (e instanceof IntLiteral && context instanceof Expression) {
			return _inferByContext((IntLiteral) e, (Expression) context);
		}
		if (e instanceof Argument && context instanceof ArgumentExpression) {
			return _inferByContext((Argument) e, (ArgumentExpression) context);
		}
		if (e instanceof Argument && context instanceof InitializationExpression) {
			return _inferByContext((Argument) e, (InitializationExpression) context);
		}
		// Other non-null pairs go to the inherited general overload that takes two EObjects.
		if (e != null && context != null) {
			return _inferByContext(e, context);
		}
		// A null element or context ends here, with both values in the exception message.
		throw new IllegalArgumentException("Unhandled parameter types: "
				+ Arrays.asList(new Object[]{e, context}).toString());
	}
	
}

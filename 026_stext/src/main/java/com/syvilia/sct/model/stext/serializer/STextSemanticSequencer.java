/*
 * Turns a parsed statechart-text model back into token sequences by choosing, for each model
 * object, a routine that lists its features in grammar order. The public sequence method is the
 * single entry point. It identifies the object's EMF package and classifier ID, and for a few
 * classes it also checks the parser rule or assigned action in the serialization context, then
 * hands off to one of the protected sequence_ methods. Those methods either feed features one by
 * one through a SequenceFeeder, after checking that required values are not transient, or pass the
 * whole object to the generic sequencer. An object with no matching route is not written; it is
 * reported through the error acceptor when one is set.
 */
package com.syvilia.sct.model.stext.serializer;

import com.google.inject.Inject;
import com.syvilia.base.base.BasePackage;
import com.syvilia.base.expressions.expressions.AssignmentExpression;
import com.syvilia.base.expressions.expressions.BinaryLiteral;
import com.syvilia.base.expressions.expressions.BitwiseAndExpression;
import com.syvilia.base.expressions.expressions.BitwiseOrExpression;
import com.syvilia.base.expressions.expressions.BitwiseXorExpression;
import com.syvilia.base.expressions.expressions.BlockExpression;
import com.syvilia.base.expressions.expressions.BoolLiteral;
import com.syvilia.base.expressions.expressions.ConditionalExpression;
import com.syvilia.base.expressions.expressions.DoubleLiteral;
import com.syvilia.base.expressions.expressions.ElementReferenceExpression;
import com.syvilia.base.expressions.expressions.EventRaisingExpression;
import com.syvilia.base.expressions.expressions.EventValueReferenceExpression;
import com.syvilia.base.expressions.expressions.ExpressionsPackage;
import com.syvilia.base.expressions.expressions.FeatureCall;
import com.syvilia.base.expressions.expressions.FloatLiteral;
import com.syvilia.base.expressions.expressions.Guard;
import com.syvilia.base.expressions.expressions.HexLiteral;
import com.syvilia.base.expressions.expressions.IfExpression;
import com.syvilia.base.expressions.expressions.InitializationExpression;
import com.syvilia.base.expressions.expressions.IntLiteral;
import com.syvilia.base.expressions.expressions.LogicalAndExpression;
import com.syvilia.base.expressions.expressions.LogicalNotExpression;
import com.syvilia.base.expressions.expressions.LogicalOrExpression;
import com.syvilia.base.expressions.expressions.LogicalRelationExpression;
import com.syvilia.base.expressions.expressions.MetaCall;
import com.syvilia.base.expressions.expressions.NullLiteral;
import com.syvilia.base.expressions.expressions.NumericalAddSubtractExpression;
import com.syvilia.base.expressions.expressions.NumericalMultiplyDivideExpression;
import com.syvilia.base.expressions.expressions.NumericalUnaryExpression;
import com.syvilia.base.expressions.expressions.ParenthesizedExpression;
import com.syvilia.base.expressions.expressions.PostFixUnaryExpression;
import com.syvilia.base.expressions.expressions.PrimitiveValueExpression;
import com.syvilia.base.expressions.expressions.ReactionEffect;
import com.syvilia.base.expressions.expressions.ReactionTrigger;
import com.syvilia.base.expressions.expressions.RegularEventSpec;
import com.syvilia.base.expressions.expressions.ReturnExpression;
import com.syvilia.base.expressions.expressions.ShiftExpression;
import com.syvilia.base.expressions.expressions.StringLiteral;
import com.syvilia.base.expressions.expressions.SwitchCase;
import com.syvilia.base.expressions.expressions.SwitchExpression;
import com.syvilia.base.expressions.expressions.TimeEventSpec;
import com.syvilia.base.expressions.expressions.TryExpression;
import com.syvilia.base.expressions.expressions.TypeCastExpression;
import com.syvilia.base.expressions.serializer.ExpressionsSemanticSequencer;
import com.syvilia.base.types.AnnotatableElement;
import com.syvilia.base.types.Annotation;
import com.syvilia.base.types.Argument;
import com.syvilia.base.types.Parameter;
import com.syvilia.base.types.TypeSpecifier;
import com.syvilia.base.types.TypesPackage;
import com.syvilia.base.types.UnitSpecifier;
import com.syvilia.sct.model.stext.services.STextGrammarAccess;
import com.syvilia.sct.model.stext.stext.ActiveStateReferenceExpression;
import com.syvilia.sct.model.stext.stext.AlwaysEvent;
import com.syvilia.sct.model.stext.stext.DefaultTrigger;
import com.syvilia.sct.model.stext.stext.EntryEvent;
import com.syvilia.sct.model.stext.stext.EntryPointSpec;
import com.syvilia.sct.model.stext.stext.EventDefinition;
import com.syvilia.sct.model.stext.stext.ExitEvent;
import com.syvilia.sct.model.stext.stext.ExitPointSpec;
import com.syvilia.sct.model.stext.stext.ImportScope;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.model.stext.stext.InternalScope;
import com.syvilia.sct.model.stext.stext.LocalReaction;
import com.syvilia.sct.model.stext.stext.OperationDefinition;
import com.syvilia.sct.model.stext.stext.Root;
import com.syvilia.sct.model.stext.stext.SimpleScope;
import com.syvilia.sct.model.stext.stext.StateRoot;
import com.syvilia.sct.model.stext.stext.StateSpecification;
import com.syvilia.sct.model.stext.stext.StatechartRoot;
import com.syvilia.sct.model.stext.stext.StatechartSpecification;
import com.syvilia.sct.model.stext.stext.StextPackage;
import com.syvilia.sct.model.stext.stext.SubmachineReferenceExpression;
import com.syvilia.sct.model.stext.stext.TransitionReaction;
import com.syvilia.sct.model.stext.stext.TransitionRoot;
import com.syvilia.sct.model.stext.stext.TransitionSpecification;
import com.syvilia.sct.model.stext.stext.TypeAliasDefinition;
import com.syvilia.sct.model.stext.stext.VariableDefinition;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.Action;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService;

/**
 * Extends ExpressionsSemanticSequencer. Routines that the dispatch calls but this class does not
 * declare, such as sequence_BoolLiteral, sequence_FeatureCall and sequence_TypeSpecifier, are
 * inherited from it. So are the errorAcceptor, transientValues, diagnosticProvider and
 * genericSequencer members used throughout.
 */
@SuppressWarnings("all")
public class STextSemanticSequencer extends ExpressionsSemanticSequencer {

	/**
	 * The rule and action objects obtained from this field are compared with == in sequence. It
	 * must therefore be the same grammar instance that built the serialization context; with a
	 * different instance every such test fails. The FeatureCall, MetaCall,
	 * ElementReferenceExpression and ReactionEffect cases would then always fall through to the
	 * diagnostic.
	 */
	@Inject
	private STextGrammarAccess grammarAccess;
	
	// Picks the sequencing method by the object's class and the rule or action it is serialized for.
	@Override
	public void sequence(ISerializationContext context, EObject semanticObject) {
		// Classifier IDs are only unique within one package, so the package is compared by
		// identity with each eINSTANCE singleton before the ID is switched on. For example, ID 4
		// means BoolLiteral in the expressions package but TransitionRoot in the stext package.
		EPackage epackage = semanticObject.eClass().getEPackage();
		ParserRule rule = context.getParserRule();
		// Only a few cases use these two context keys. An object serialized as the operand that an
		// assigned action wraps is matched by action; an object written directly for a rule is
		// matched by rule.
		Action action = context.getAssignedAction();
		context.getEnabledBooleanParameters();
		// An object from any package other than the three tested here skips every switch and lands
		// on the diagnostic at the end of the method.
		if (epackage == ExpressionsPackage.eINSTANCE)
			switch (semanticObject.eClass().getClassifierID()) {
			// For IDs like this one, the class alone picks the routine, whatever rule the object
			// is being written for. IDs with no case label (37, 42, 46 to 49 and 51 in this
			// package) leave the switch without returning, so they end at the diagnostic.
			case 4:
				sequence_BoolLiteral(context, (BoolLiteral) semanticObject); 
				return; 
			case 5:
				sequence_IntLiteral(context, (IntLiteral) semanticObject); 
				return; 
			case 6:
				sequence_DoubleLiteral(context, (DoubleLiteral) semanticObject); 
				return; 
			case 7:
				sequence_FloatLiteral(context, (FloatLiteral) semanticObject); 
				return; 
			case 8:
				sequence_HexLiteral(context, (HexLiteral) semanticObject); 
				return; 
			case 9:
				sequence_BinaryLiteral(context, (BinaryLiteral) semanticObject); 
				return; 
			case 10:
				sequence_StringLiteral(context, (StringLiteral) semanticObject); 
				return; 
			case 11:
				sequence_NullLiteral(context, (NullLiteral) semanticObject); 
				return; 
			case 12:
				sequence_AssignmentExpression(context, (AssignmentExpression) semanticObject); 
				return; 
			case 13:
				sequence_ConditionalExpression(context, (ConditionalExpression) semanticObject); 
				return; 
			case 14:
				sequence_LogicalOrExpression(context, (LogicalOrExpression) semanticObject); 
				return; 
			case 15:
				sequence_LogicalAndExpression(context, (LogicalAndExpression) semanticObject); 
				return; 
			case 16:
				sequence_LogicalNotExpression(context, (LogicalNotExpression) semanticObject); 
				return; 
			case 17:
				sequence_BitwiseXorExpression(context, (BitwiseXorExpression) semanticObject); 
				return; 
			case 18:
				sequence_BitwiseOrExpression(context, (BitwiseOrExpression) semanticObject); 
				return; 
			case 19:
				sequence_BitwiseAndExpression(context, (BitwiseAndExpression) semanticObject); 
				return; 
			case 20:
				sequence_LogicalRelationExpression(context, (LogicalRelationExpression) semanticObject); 
				return; 
			case 21:
				sequence_ShiftExpression(context, (ShiftExpression) semanticObject); 
				return; 
			case 22:
				sequence_NumericalAddSubtractExpression(context, (NumericalAddSubtractExpression) semanticObject); 
				return; 
			case 23:
				sequence_NumericalMultiplyDivideExpression(context, (NumericalMultiplyDivideExpression) semanticObject); 
				return; 
			case 24:
				sequence_NumericalUnaryExpression(context, (NumericalUnaryExpression) semanticObject); 
				return; 
			case 25:
				sequence_PostFixUnaryExpression(context, (PostFixUnaryExpression) semanticObject); 
				return; 
			case 26:
				sequence_PrimitiveValueExpression(context, (PrimitiveValueExpression) semanticObject); 
				return; 
			case 27:
				// A FeatureCall is written in one of two forms depending on context. Any
				// expression-level rule, or an assigned action that wraps the object as the left
				// operand or operand of a larger expression, selects the full FeatureCall form.
				// The SimpleFeatureCall rule or its two owner actions select the simple form. For
				// example, a FeatureCall that is the left operand of a logical-or expression
				// arrives with the LogicalOrExpression left-operand action and takes the first
				// branch. Under any other context, such as the ReactionEffect rule, the break
				// leaves the switch and the object is reported instead of written.
				if(rule == grammarAccess.getExpressionRule() ||
				   rule == grammarAccess.getAssignmentExpressionRule() ||
				   action == grammarAccess.getAssignmentExpressionAccess().getAssignmentExpressionVarRefAction_1_0_0() ||
				   rule == grammarAccess.getConditionalExpressionRule() ||
				   action == grammarAccess.getConditionalExpressionAccess().getConditionalExpressionConditionAction_1_0_0() ||
				   rule == grammarAccess.getLogicalOrExpressionRule() ||
				   action == grammarAccess.getLogicalOrExpressionAccess().getLogicalOrExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getLogicalAndExpressionRule() ||
				   action == grammarAccess.getLogicalAndExpressionAccess().getLogicalAndExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getLogicalNotExpressionRule() ||
				   rule == grammarAccess.getBitwiseOrExpressionRule() ||
				   action == grammarAccess.getBitwiseOrExpressionAccess().getBitwiseOrExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getBitwiseXorExpressionRule() ||
				   action == grammarAccess.getBitwiseXorExpressionAccess().getBitwiseXorExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getBitwiseAndExpressionRule() ||
				   action == grammarAccess.getBitwiseAndExpressionAccess().getBitwiseAndExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getLogicalRelationExpressionRule() ||
				   action == grammarAccess.getLogicalRelationExpressionAccess().getLogicalRelationExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getShiftExpressionRule() ||
				   action == grammarAccess.getShiftExpressionAccess().getShiftExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getNumericalAddSubtractExpressionRule() ||
				   action == grammarAccess.getNumericalAddSubtractExpressionAccess().getNumericalAddSubtractExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getNumericalMultiplyDivideExpressionRule() ||
				   action == grammarAccess.getNumericalMultiplyDivideExpressionAccess().getNumericalMultiplyDivideExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getNumericalUnaryExpressionRule() ||
				   rule == grammarAccess.getPostFixUnaryExpressionRule() ||
				   action == grammarAccess.getPostFixUnaryExpressionAccess().getPostFixUnaryExpressionOperandAction_1_0_0() ||
				   rule == grammarAccess.getTypeCastExpressionRule() ||
				   action == grammarAccess.getTypeCastExpressionAccess().getTypeCastExpressionOperandAction_1_0_0_0() ||
				   rule == grammarAccess.getFeatureCallRule() ||
				   action == grammarAccess.getFeatureCallAccess().getFeatureCallOwnerAction_1_0_0_0_0() ||
				   action == grammarAccess.getFeatureCallAccess().getMetaCallOwnerAction_1_0_0_1_0() ||
				   rule == grammarAccess.getExpressionOrBlockExpressionRule()) {
					// Uses the inherited FeatureCall routine.
					sequence_FeatureCall(context, (FeatureCall) semanticObject); 
					return; 
				}
				else if(rule == grammarAccess.getSimpleFeatureCallRule() ||
				        action == grammarAccess.getSimpleFeatureCallAccess().getFeatureCallOwnerAction_1_0_0_0() ||
				        action == grammarAccess.getSimpleFeatureCallAccess().getMetaCallOwnerAction_1_0_1_0()) {
					// Declared below; it passes the object to the generic sequencer, which lays it
					// out from the SimpleFeatureCall context.
					sequence_SimpleFeatureCall(context, (FeatureCall) semanticObject); 
					return; 
				}
				else break;
			// MetaCall is tested against exactly the same rule and action lists as FeatureCall, so
			// both are written in the same contexts. Only the cast differs, and it selects the
			// MetaCall overloads of the two routines.
			case 28:
				if(rule == grammarAccess.getExpressionRule() ||
				   rule == grammarAccess.getAssignmentExpressionRule() ||
				   action == grammarAccess.getAssignmentExpressionAccess().getAssignmentExpressionVarRefAction_1_0_0() ||
				   rule == grammarAccess.getConditionalExpressionRule() ||
				   action == grammarAccess.getConditionalExpressionAccess().getConditionalExpressionConditionAction_1_0_0() ||
				   rule == grammarAccess.getLogicalOrExpressionRule() ||
				   action == grammarAccess.getLogicalOrExpressionAccess().getLogicalOrExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getLogicalAndExpressionRule() ||
				   action == grammarAccess.getLogicalAndExpressionAccess().getLogicalAndExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getLogicalNotExpressionRule() ||
				   rule == grammarAccess.getBitwiseOrExpressionRule() ||
				   action == grammarAccess.getBitwiseOrExpressionAccess().getBitwiseOrExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getBitwiseXorExpressionRule() ||
				   action == grammarAccess.getBitwiseXorExpressionAccess().getBitwiseXorExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getBitwiseAndExpressionRule() ||
				   action == grammarAccess.getBitwiseAndExpressionAccess().getBitwiseAndExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getLogicalRelationExpressionRule() ||
				   action == grammarAccess.getLogicalRelationExpressionAccess().getLogicalRelationExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getShiftExpressionRule() ||
				   action == grammarAccess.getShiftExpressionAccess().getShiftExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getNumericalAddSubtractExpressionRule() ||
				   action == grammarAccess.getNumericalAddSubtractExpressionAccess().getNumericalAddSubtractExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getNumericalMultiplyDivideExpressionRule() ||
				   action == grammarAccess.getNumericalMultiplyDivideExpressionAccess().getNumericalMultiplyDivideExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getNumericalUnaryExpressionRule() ||
				   rule == grammarAccess.getPostFixUnaryExpressionRule() ||
				   action == grammarAccess.getPostFixUnaryExpressionAccess().getPostFixUnaryExpressionOperandAction_1_0_0() ||
				   rule == grammarAccess.getTypeCastExpressionRule() ||
				   action == grammarAccess.getTypeCastExpressionAccess().getTypeCastExpressionOperandAction_1_0_0_0() ||
				   rule == grammarAccess.getFeatureCallRule() ||
				   action == grammarAccess.getFeatureCallAccess().getFeatureCallOwnerAction_1_0_0_0_0() ||
				   action == grammarAccess.getFeatureCallAccess().getMetaCallOwnerAction_1_0_0_1_0() ||
				   rule == grammarAccess.getExpressionOrBlockExpressionRule()) {
					// Because the static type here is MetaCall, Java binds the inherited MetaCall
					// overload of sequence_FeatureCall, not the FeatureCall one.
					sequence_FeatureCall(context, (MetaCall) semanticObject); 
					return; 
				}
				else if(rule == grammarAccess.getSimpleFeatureCallRule() ||
				        action == grammarAccess.getSimpleFeatureCallAccess().getFeatureCallOwnerAction_1_0_0_0() ||
				        action == grammarAccess.getSimpleFeatureCallAccess().getMetaCallOwnerAction_1_0_1_0()) {
					// Binds the MetaCall overload of sequence_SimpleFeatureCall declared below.
					sequence_SimpleFeatureCall(context, (MetaCall) semanticObject); 
					return; 
				}
				else break;
			// The first list for ElementReferenceExpression is the FeatureCall list plus the
			// PrimaryExpression and ElementReferenceExpression rules. The second list adds the
			// SimpleElementReferenceExpression rule to the three SimpleFeatureCall entries. For
			// example, an element reference that is the owner in a simple feature call arrives
			// with the SimpleFeatureCall owner action and gets the simple form.
			case 29:
				if(rule == grammarAccess.getPrimaryExpressionRule() ||
				   rule == grammarAccess.getExpressionRule() ||
				   rule == grammarAccess.getAssignmentExpressionRule() ||
				   action == grammarAccess.getAssignmentExpressionAccess().getAssignmentExpressionVarRefAction_1_0_0() ||
				   rule == grammarAccess.getConditionalExpressionRule() ||
				   action == grammarAccess.getConditionalExpressionAccess().getConditionalExpressionConditionAction_1_0_0() ||
				   rule == grammarAccess.getLogicalOrExpressionRule() ||
				   action == grammarAccess.getLogicalOrExpressionAccess().getLogicalOrExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getLogicalAndExpressionRule() ||
				   action == grammarAccess.getLogicalAndExpressionAccess().getLogicalAndExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getLogicalNotExpressionRule() ||
				   rule == grammarAccess.getBitwiseOrExpressionRule() ||
				   action == grammarAccess.getBitwiseOrExpressionAccess().getBitwiseOrExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getBitwiseXorExpressionRule() ||
				   action == grammarAccess.getBitwiseXorExpressionAccess().getBitwiseXorExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getBitwiseAndExpressionRule() ||
				   action == grammarAccess.getBitwiseAndExpressionAccess().getBitwiseAndExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getLogicalRelationExpressionRule() ||
				   action == grammarAccess.getLogicalRelationExpressionAccess().getLogicalRelationExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getShiftExpressionRule() ||
				   action == grammarAccess.getShiftExpressionAccess().getShiftExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getNumericalAddSubtractExpressionRule() ||
				   action == grammarAccess.getNumericalAddSubtractExpressionAccess().getNumericalAddSubtractExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getNumericalMultiplyDivideExpressionRule() ||
				   action == grammarAccess.getNumericalMultiplyDivideExpressionAccess().getNumericalMultiplyDivideExpressionLeftOperandAction_1_0_0() ||
				   rule == grammarAccess.getNumericalUnaryExpressionRule() ||
				   rule == grammarAccess.getPostFixUnaryExpressionRule() ||
				   action == grammarAccess.getPostFixUnaryExpressionAccess().getPostFixUnaryExpressionOperandAction_1_0_0() ||
				   rule == grammarAccess.getTypeCastExpressionRule() ||
				   action == grammarAccess.getTypeCastExpressionAccess().getTypeCastExpressionOperandAction_1_0_0_0() ||
				   rule == grammarAccess.getFeatureCallRule() ||
				   action == grammarAccess.getFeatureCallAccess().getFeatureCallOwnerAction_1_0_0_0_0() ||
				   action == grammarAccess.getFeatureCallAccess().getMetaCallOwnerAction_1_0_0_1_0() ||
				   rule == grammarAccess.getElementReferenceExpressionRule() ||
				   rule == grammarAccess.getExpressionOrBlockExpressionRule()) {
					// Full form, using the inherited routine.
					sequence_ElementReferenceExpression(context, (ElementReferenceExpression) semanticObject); 
					return; 
				}
				else if(rule == grammarAccess.getSimpleFeatureCallRule() ||
				        action == grammarAccess.getSimpleFeatureCallAccess().getFeatureCallOwnerAction_1_0_0_0() ||
				        action == grammarAccess.getSimpleFeatureCallAccess().getMetaCallOwnerAction_1_0_1_0() ||
				        rule == grammarAccess.getSimpleElementReferenceExpressionRule()) {
					// Simple form, declared below and handed to the generic sequencer.
					sequence_SimpleElementReferenceExpression(context, (ElementReferenceExpression) semanticObject); 
					return; 
				}
				else break;
			// From here on the expression cases are again chosen by class alone.
			case 30:
				sequence_ParenthesizedExpression(context, (ParenthesizedExpression) semanticObject); 
				return; 
			case 31:
				sequence_TypeCastExpression(context, (TypeCastExpression) semanticObject); 
				return; 
			case 32:
				sequence_ReturnExpression(context, (ReturnExpression) semanticObject); 
				return; 
			case 33:
				sequence_BlockExpression(context, (BlockExpression) semanticObject); 
				return; 
			case 34:
				sequence_IfExpression(context, (IfExpression) semanticObject); 
				return; 
			case 35:
				sequence_SwitchExpression(context, (SwitchExpression) semanticObject); 
				return; 
			case 36:
				sequence_SwitchCase(context, (SwitchCase) semanticObject); 
				return; 
			case 38:
				sequence_EventRaisingExpression(context, (EventRaisingExpression) semanticObject); 
				return; 
			case 39:
				sequence_EventValueReferenceExpression(context, (EventValueReferenceExpression) semanticObject); 
				return; 
			case 40:
				sequence_ReactionTrigger(context, (ReactionTrigger) semanticObject); 
				return; 
			case 41:
				// ReactionEffect is chosen only by rule, and no action is checked. A
				// ReactionEffect reached through any other rule, or through an action context,
				// takes the break and is reported.
				if(rule == grammarAccess.getReactionEffectBlockRule()) {
					// Both variants go to the generic sequencer, each with its own rule as
					// context, so each is laid out according to that rule.
					sequence_ReactionEffectBlock(context, (ReactionEffect) semanticObject); 
					return; 
				}
				else if(rule == grammarAccess.getReactionEffectRule()) {
					sequence_ReactionEffect(context, (ReactionEffect) semanticObject); 
					return; 
				}
				else break;
			// RegularEventSpec, TimeEventSpec and Guard are fed feature by feature in the methods
			// below rather than through the generic sequencer.
			case 43:
				sequence_RegularEventSpec(context, (RegularEventSpec) semanticObject); 
				return; 
			case 44:
				sequence_TimeEventSpec(context, (TimeEventSpec) semanticObject); 
				return; 
			case 45:
				sequence_Guard(context, (Guard) semanticObject); 
				return; 
			// InitializationExpression and TryExpression use inherited routines.
			case 50:
				sequence_InitializationExpression(context, (InitializationExpression) semanticObject); 
				return; 
			case 52:
				sequence_TryExpression(context, (TryExpression) semanticObject); 
				return; 
			}
		else if (epackage == StextPackage.eINSTANCE)
			switch (semanticObject.eClass().getClassifierID()) {
			// Every stext case is chosen by class alone, with no rule or action test. IDs 1, 8 and
			// 20 have no case and end at the diagnostic.
			case 0:
				sequence_Root(context, (Root) semanticObject); 
				return; 
			case 2:
				sequence_StatechartRoot(context, (StatechartRoot) semanticObject); 
				return; 
			case 3:
				sequence_StateRoot(context, (StateRoot) semanticObject); 
				return; 
			case 4:
				sequence_TransitionRoot(context, (TransitionRoot) semanticObject); 
				return; 
			case 5:
				sequence_StatechartSpecification(context, (StatechartSpecification) semanticObject); 
				return; 
			case 6:
				sequence_StateSpecification(context, (StateSpecification) semanticObject); 
				return; 
			case 7:
				sequence_TransitionSpecification(context, (TransitionSpecification) semanticObject); 
				return; 
			case 9:
				sequence_InterfaceScope(context, (InterfaceScope) semanticObject); 
				return; 
			case 10:
				sequence_InternalScope(context, (InternalScope) semanticObject); 
				return; 
			case 11:
				sequence_ImportScope(context, (ImportScope) semanticObject); 
				return; 
			// Four definition classes share the method name sequence_ScopeDeclaration. The cast on
			// each line fixes which overload Java binds at compile time, so changing a cast
			// changes the routine that runs. Only the TypeAliasDefinition overload feeds features
			// directly; the other three use the generic sequencer.
			case 12:
				sequence_ScopeDeclaration(context, (EventDefinition) semanticObject); 
				return; 
			case 13:
				sequence_ScopeDeclaration(context, (VariableDefinition) semanticObject); 
				return; 
			case 14:
				sequence_ScopeDeclaration(context, (OperationDefinition) semanticObject); 
				return; 
			case 15:
				sequence_ScopeDeclaration(context, (TypeAliasDefinition) semanticObject); 
				return; 
			case 16:
				sequence_LocalReaction(context, (LocalReaction) semanticObject); 
				return; 
			case 17:
				sequence_TransitionReaction(context, (TransitionReaction) semanticObject); 
				return; 
			case 18:
				sequence_EntryPointSpec(context, (EntryPointSpec) semanticObject); 
				return; 
			case 19:
				sequence_ExitPointSpec(context, (ExitPointSpec) semanticObject); 
				return; 
			case 21:
				sequence_EntryEvent(context, (EntryEvent) semanticObject); 
				return; 
			case 22:
				sequence_ExitEvent(context, (ExitEvent) semanticObject); 
				return; 
			case 23:
				sequence_AlwaysEvent(context, (AlwaysEvent) semanticObject); 
				return; 
			// SimpleScope objects are written by the routine named sequence_StateScope.
			case 24:
				sequence_StateScope(context, (SimpleScope) semanticObject); 
				return; 
			case 25:
				sequence_DefaultTrigger(context, (DefaultTrigger) semanticObject); 
				return; 
			case 26:
				sequence_ActiveStateReferenceExpression(context, (ActiveStateReferenceExpression) semanticObject); 
				return; 
			case 27:
				sequence_SubmachineReferenceExpression(context, (SubmachineReferenceExpression) semanticObject); 
				return; 
			}
		else if (epackage == TypesPackage.eINSTANCE)
			switch (semanticObject.eClass().getClassifierID()) {
			// Of the types-package routines, sequence_Parameter, sequence_Annotation and the
			// long-named one are declared below. The TypeSpecifier, Argument and UnitSpecifier
			// routines are inherited.
			case 10:
				sequence_Parameter(context, (Parameter) semanticObject); 
				return; 
			case 12:
				sequence_TypeSpecifier(context, (TypeSpecifier) semanticObject); 
				return; 
			case 23:
				sequence_Annotation(context, (Annotation) semanticObject); 
				return; 
			// Its name lists the four ScopeDeclaration positions (2_0_0, 2_1_0, 2_2_0, 2_3_0).
			// That matches the action through which the TypeAliasDefinition overload feeds its
			// annotationInfo value.
			case 25:
				sequence_ScopeDeclaration_EventDefinition_2_1_0_OperationDefinition_2_3_0_TypeAliasDefinition_2_2_0_VariableDefinition_2_0_0(context, (AnnotatableElement) semanticObject); 
				return; 
			case 30:
				sequence_Argument(context, (Argument) semanticObject); 
				return; 
			case 32:
				sequence_UnitSpecifier(context, (UnitSpecifier) semanticObject); 
				return; 
			}
		// Reached after any break, any unlisted ID or any other package. When errorAcceptor is
		// null, the method returns without writing anything for the object and without any other
		// signal.
		if (errorAcceptor != null)
			errorAcceptor.accept(diagnosticProvider.createInvalidContextOrTypeDiagnostic(semanticObject, context));
	}
	
	/**
	 * Feeds the single value reference through the qualified-name rule call of
	 * ActiveStateReferenceExpression.
	 */
	protected void sequence_ActiveStateReferenceExpression(ISerializationContext context, ActiveStateReferenceExpression semanticObject) {
		if (errorAcceptor != null) {
			// A transient value only adds a diagnostic. The method does not return, so the value
			// is still fed below.
			if (transientValues.isValueTransient(semanticObject, StextPackage.Literals.ACTIVE_STATE_REFERENCE_EXPRESSION__VALUE) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, StextPackage.Literals.ACTIVE_STATE_REFERENCE_EXPRESSION__VALUE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// eGet with resolve set to false passes the stored reference as it is, without resolving a
		// proxy. Serializing therefore does not force loading the referenced state's resource.
		feeder.accept(grammarAccess.getActiveStateReferenceExpressionAccess().getValueRegularStateFQNParserRuleCall_3_0_1(), semanticObject.eGet(StextPackage.Literals.ACTIVE_STATE_REFERENCE_EXPRESSION__VALUE, false));
		// Every feeder-based routine in this class calls finish exactly once, after its last
		// accept; this hands the collected values on.
		feeder.finish();
	}
	
	
	/**
	 * Delegates the whole object to the generic sequencer, which works out from the context and
	 * the object which grammar elements to emit. Like ExitEvent and DefaultTrigger, it is reached
	 * only from its single stext case.
	 */
	protected void sequence_AlwaysEvent(ISerializationContext context, AlwaysEvent semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from types case 23. The generic sequencer decides the token layout.
	 */
	protected void sequence_Annotation(ISerializationContext context, Annotation semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * A default trigger is handed over as a whole, with no per-feature checks here.
	 */
	protected void sequence_DefaultTrigger(ISerializationContext context, DefaultTrigger semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached only from stext case 21.
	 */
	protected void sequence_EntryEvent(ISerializationContext context, EntryEvent semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     entrypoint=IDWithKeywords
	 */
	protected void sequence_EntryPointSpec(ISerializationContext context, EntryPointSpec semanticObject) {
		// The check runs only when errorAcceptor is set. A transient entrypoint yields a "value
		// missing" diagnostic, but feeding continues regardless.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, StextPackage.Literals.ENTRY_POINT_SPEC__ENTRYPOINT) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, StextPackage.Literals.ENTRY_POINT_SPEC__ENTRYPOINT));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The value is fed against the IDWithKeywords call at position 1_0 of the EntryPointSpec
		// rule. The grammar element passed must belong to the rule actually in use.
		feeder.accept(grammarAccess.getEntryPointSpecAccess().getEntrypointIDWithKeywordsParserRuleCall_1_0(), semanticObject.getEntrypoint());
		feeder.finish();
	}
	
	
	protected void sequence_ExitEvent(ISerializationContext context, ExitEvent semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     exitpoint=IDWithKeywords
	 */
	protected void sequence_ExitPointSpec(ISerializationContext context, ExitPointSpec semanticObject) {
		// Same pattern as the entry-point routine, but here the name is the element at position
		// 0_0 of the ExitPointSpec rule.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, StextPackage.Literals.EXIT_POINT_SPEC__EXITPOINT) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, StextPackage.Literals.EXIT_POINT_SPEC__EXITPOINT));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The exit-point name is converted through the IDWithKeywords rule.
		feeder.accept(grammarAccess.getExitPointSpecAccess().getExitpointIDWithKeywordsParserRuleCall_0_0(), semanticObject.getExitpoint());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     expression=Expression
	 */
	protected void sequence_Guard(ISerializationContext context, Guard semanticObject) {
		// Guard has a single required expression; a transient one is reported, but feeding still
		// happens.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ExpressionsPackage.Literals.GUARD__EXPRESSION) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ExpressionsPackage.Literals.GUARD__EXPRESSION));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The nested expression is fed with the Expression rule call, so it is written in that
		// rule's context. A FeatureCall there takes the full form in case 27, and an element
		// reference takes the full form in case 29.
		feeder.accept(grammarAccess.getGuardAccess().getExpressionExpressionParserRuleCall_1_0(), semanticObject.getExpression());
		feeder.finish();
	}
	
	
	/**
	 * Import scopes go to the generic sequencer from stext case 11.
	 */
	protected void sequence_ImportScope(ISerializationContext context, ImportScope semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Interface scopes, from stext case 9, are laid out by the generic sequencer.
	 */
	protected void sequence_InterfaceScope(ISerializationContext context, InterfaceScope semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Internal scopes, from stext case 10, are laid out by the generic sequencer.
	 */
	protected void sequence_InternalScope(ISerializationContext context, InternalScope semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Local reactions, from stext case 16, go to the generic sequencer.
	 */
	protected void sequence_LocalReaction(ISerializationContext context, LocalReaction semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Parameters, from types case 10, go to the generic sequencer.
	 */
	protected void sequence_Parameter(ISerializationContext context, Parameter semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Used only when the context rule is ReactionEffectBlock.
	 */
	protected void sequence_ReactionEffectBlock(ISerializationContext context, ReactionEffect semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Used only when the context rule is ReactionEffect; the same object under the block rule goes
	 * to the method above.
	 */
	protected void sequence_ReactionEffect(ISerializationContext context, ReactionEffect semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reaction triggers are always handed over whole, whatever the context.
	 */
	protected void sequence_ReactionTrigger(ISerializationContext context, ReactionTrigger semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     event=SimpleFeatureCall
	 */
	protected void sequence_RegularEventSpec(ISerializationContext context, RegularEventSpec semanticObject) {
		// The event is required; a transient one is reported, but it is still fed.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ExpressionsPackage.Literals.REGULAR_EVENT_SPEC__EVENT) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ExpressionsPackage.Literals.REGULAR_EVENT_SPEC__EVENT));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The event is fed with the SimpleFeatureCall rule call, so nested objects take the simple
		// branches. A FeatureCall event goes to sequence_SimpleFeatureCall in case 27, and an
		// ElementReferenceExpression goes to sequence_SimpleElementReferenceExpression in case 29,
		// since that case's second list includes the SimpleFeatureCall rule.
		feeder.accept(grammarAccess.getRegularEventSpecAccess().getEventSimpleFeatureCallParserRuleCall_0(), semanticObject.getEvent());
		feeder.finish();
	}
	
	
	/**
	 * The Root object, stext case 0, is handed over whole.
	 */
	protected void sequence_Root(ISerializationContext context, Root semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The EventDefinition overload, selected by the cast in stext case 12.
	 */
	protected void sequence_ScopeDeclaration(ISerializationContext context, EventDefinition semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Handles the AnnotatableElement from types case 25 by passing it whole to the generic
	 * sequencer.
	 */
	protected void sequence_ScopeDeclaration_EventDefinition_2_1_0_OperationDefinition_2_3_0_TypeAliasDefinition_2_2_0_VariableDefinition_2_0_0(ISerializationContext context, AnnotatableElement semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The OperationDefinition overload, selected by the cast in stext case 14.
	 */
	protected void sequence_ScopeDeclaration(ISerializationContext context, OperationDefinition semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (annotationInfo=ScopeDeclaration_TypeAliasDefinition_2_2_0 name=IDWithKeywords typeSpecifier=TypeSpecifier)
	 */
	protected void sequence_ScopeDeclaration(ISerializationContext context, TypeAliasDefinition semanticObject) {
		// All three features are required and each is checked separately. An alias lacking both a
		// name and a type specifier therefore produces two diagnostics, and feeding still proceeds
		// afterward.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TypesPackage.Literals.ANNOTATABLE_ELEMENT__ANNOTATION_INFO) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TypesPackage.Literals.ANNOTATABLE_ELEMENT__ANNOTATION_INFO));
			if (transientValues.isValueTransient(semanticObject, BasePackage.Literals.NAMED_ELEMENT__NAME) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, BasePackage.Literals.NAMED_ELEMENT__NAME));
			if (transientValues.isValueTransient(semanticObject, TypesPackage.Literals.TYPED_ELEMENT__TYPE_SPECIFIER) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TypesPackage.Literals.TYPED_ELEMENT__TYPE_SPECIFIER));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Values are fed in grammar order: annotationInfo against the assigned action at 2_2_0,
		// the name at 2_2_2, then the type specifier at 2_2_4. Keep these calls in that order and
		// tied to these grammar elements.
		feeder.accept(grammarAccess.getScopeDeclarationAccess().getTypeAliasDefinitionAnnotationInfoAction_2_2_0(), semanticObject.getAnnotationInfo());
		feeder.accept(grammarAccess.getScopeDeclarationAccess().getNameIDWithKeywordsParserRuleCall_2_2_2_0(), semanticObject.getName());
		// The type specifier object is then written by its own routine, sequence_TypeSpecifier,
		// from types case 12.
		feeder.accept(grammarAccess.getScopeDeclarationAccess().getTypeSpecifierTypeSpecifierParserRuleCall_2_2_4_0(), semanticObject.getTypeSpecifier());
		feeder.finish();
	}
	
	
	/**
	 * The VariableDefinition overload, selected by the cast in stext case 13.
	 */
	protected void sequence_ScopeDeclaration(ISerializationContext context, VariableDefinition semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The simple form of an element reference, chosen in case 29 only for the SimpleFeatureCall
	 * and SimpleElementReferenceExpression contexts.
	 */
	protected void sequence_SimpleElementReferenceExpression(ISerializationContext context, ElementReferenceExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The simple FeatureCall form, chosen in case 27.
	 */
	protected void sequence_SimpleFeatureCall(ISerializationContext context, FeatureCall semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The MetaCall counterpart, chosen in case 28 for the same contexts as the method above.
	 */
	protected void sequence_SimpleFeatureCall(ISerializationContext context, MetaCall semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     def=StateSpecification
	 */
	protected void sequence_StateRoot(ISerializationContext context, StateRoot semanticObject) {
		// A StateRoot wraps exactly one required StateSpecification. If it is transient, that is
		// reported and feeding still happens.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, StextPackage.Literals.STATE_ROOT__DEF) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, StextPackage.Literals.STATE_ROOT__DEF));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The def is fed under the StateSpecification rule. sequence routes it to
		// sequence_StateSpecification (stext case 6), which uses the generic sequencer.
		feeder.accept(grammarAccess.getStateRootAccess().getDefStateSpecificationParserRuleCall_1_0(), semanticObject.getDef());
		feeder.finish();
	}
	
	
	/**
	 * Writes SimpleScope objects from stext case 24.
	 */
	protected void sequence_StateScope(ISerializationContext context, SimpleScope semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Reached from StateRoot's def and from stext case 6.
	 */
	protected void sequence_StateSpecification(ISerializationContext context, StateSpecification semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     def=StatechartSpecification
	 */
	protected void sequence_StatechartRoot(ISerializationContext context, StatechartRoot semanticObject) {
		// A StatechartRoot needs its def; a transient def is reported but still fed.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, StextPackage.Literals.STATECHART_ROOT__DEF) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, StextPackage.Literals.STATECHART_ROOT__DEF));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The def is fed under the StatechartSpecification rule and then written by
		// sequence_StatechartSpecification (stext case 5).
		feeder.accept(grammarAccess.getStatechartRootAccess().getDefStatechartSpecificationParserRuleCall_1_0(), semanticObject.getDef());
		feeder.finish();
	}
	
	
	/**
	 * Statechart specifications are laid out by the generic sequencer.
	 */
	protected void sequence_StatechartSpecification(ISerializationContext context, StatechartSpecification semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     submachine=FeatureCall
	 */
	protected void sequence_SubmachineReferenceExpression(ISerializationContext context, SubmachineReferenceExpression semanticObject) {
		// The submachine is required; a transient one is reported, and feeding continues.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, StextPackage.Literals.SUBMACHINE_REFERENCE_EXPRESSION__SUBMACHINE) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, StextPackage.Literals.SUBMACHINE_REFERENCE_EXPRESSION__SUBMACHINE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The submachine is fed under the FeatureCall rule. A FeatureCall there takes the full
		// branch of case 27, and an ElementReferenceExpression takes the full branch of case 29,
		// since both lists contain the FeatureCall rule.
		feeder.accept(grammarAccess.getSubmachineReferenceExpressionAccess().getSubmachineFeatureCallParserRuleCall_2_0(), semanticObject.getSubmachine());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     (type=TimeEventType value=ConditionalExpression unit=TimeUnit)
	 */
	protected void sequence_TimeEventSpec(ISerializationContext context, TimeEventSpec semanticObject) {
		// Type, value and unit are each checked on their own, so a time event missing all three
		// yields three diagnostics before feeding starts.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ExpressionsPackage.Literals.TIME_EVENT_SPEC__TYPE) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ExpressionsPackage.Literals.TIME_EVENT_SPEC__TYPE));
			if (transientValues.isValueTransient(semanticObject, ExpressionsPackage.Literals.TIME_EVENT_SPEC__VALUE) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ExpressionsPackage.Literals.TIME_EVENT_SPEC__VALUE));
			if (transientValues.isValueTransient(semanticObject, ExpressionsPackage.Literals.TIME_EVENT_SPEC__UNIT) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ExpressionsPackage.Literals.TIME_EVENT_SPEC__UNIT));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The type, value and unit are fed in grammar order 0_0, 1_0, 2_0. The type and unit go
		// through enum rule calls, so the feeder receives their enum literals.
		feeder.accept(grammarAccess.getTimeEventSpecAccess().getTypeTimeEventTypeEnumRuleCall_0_0(), semanticObject.getType());
		// The value is fed under the ConditionalExpression rule. A FeatureCall value therefore
		// takes the full branch of case 27, because that rule appears in its first list.
		feeder.accept(grammarAccess.getTimeEventSpecAccess().getValueConditionalExpressionParserRuleCall_1_0(), semanticObject.getValue());
		feeder.accept(grammarAccess.getTimeEventSpecAccess().getUnitTimeUnitEnumRuleCall_2_0(), semanticObject.getUnit());
		feeder.finish();
	}
	
	
	/**
	 * Transition reactions, from stext case 17, go to the generic sequencer.
	 */
	protected void sequence_TransitionReaction(ISerializationContext context, TransitionReaction semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     def=TransitionSpecification
	 */
	protected void sequence_TransitionRoot(ISerializationContext context, TransitionRoot semanticObject) {
		// A TransitionRoot needs its def; a transient one is reported, and feeding still proceeds.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, StextPackage.Literals.TRANSITION_ROOT__DEF) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, StextPackage.Literals.TRANSITION_ROOT__DEF));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Feeding starts a chain of dispatches: this def is written by
		// sequence_TransitionSpecification (stext case 7). Its reaction is then written by
		// sequence_TransitionReaction (stext case 17), which hands the reaction to the generic
		// sequencer.
		feeder.accept(grammarAccess.getTransitionRootAccess().getDefTransitionSpecificationParserRuleCall_1_0(), semanticObject.getDef());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     reaction=TransitionReaction
	 */
	protected void sequence_TransitionSpecification(ISerializationContext context, TransitionSpecification semanticObject) {
		// The reaction is required; a transient one is reported, and feeding still happens.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, StextPackage.Literals.TRANSITION_SPECIFICATION__REACTION) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, StextPackage.Literals.TRANSITION_SPECIFICATION__REACTION));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The reaction is fed under the TransitionReaction rule call, whose whole content is that
		// reaction, so the specification adds no tokens of its own here.
		feeder.accept(grammarAccess.getTransitionSpecificationAccess().getReactionTransitionReactionParserRuleCall_0(), semanticObject.getReaction());
		feeder.finish();
	}
	
	
}

/*
 * Extends state machine class declaration generation for Qt. The inherited generation runs first.
 * Only when classDecl is a QtClassDeclaration are the implementation-class features then scanned
 * three times: public slots go to the slot section, protected slots to the protected slot section,
 * and signals of any visibility to the signal section. Each entry is the member's declaration code
 * followed by a newline. The constructor is reduced to one taking a QObject parent, and QObject
 * becomes the first base class.
 */
package com.syvilia.sct.generator.cpp.qt.providers;

import com.google.inject.Inject;
import com.garvolio.create.base.generator.core.GeneratorAssignment;
import com.syvilia.base.types.Declaration;
import com.syvilia.base.types.annotations.VisibilityAnnotations;
import com.syvilia.sct.generator.core.artifacts.IGenArtifactConfigurations;
import com.syvilia.sct.generator.cpp.CppSpecifiers;
import com.syvilia.sct.generator.cpp.providers.StatemachineClassDeclaration;
import com.syvilia.sct.generator.cpp.qt.QtNaming;
import com.syvilia.sct.generator.cpp.qt.codemodel.QtMemberTypeAnnotations;
import com.syvilia.sct.generator.cpp.qt.templates.QtClassDeclaration;
import com.syvilia.sct.generator.cpp.templates.ClassDeclaration;
import com.syvilia.sct.generator.cpp11.codemodel.CodeModel;
import com.syvilia.sct.model.sexec.ExecutionFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * StatemachineClassDeclaration for QT.
 * 
 *
 */
@SuppressWarnings("all")
public class QtStatemachineClassDeclaration extends StatemachineClassDeclaration {

	@Inject @Extension protected QtNaming _qtNaming;
	@Inject @Extension protected CodeModel _codeModel;
	@Inject @Extension protected VisibilityAnnotations _visibilityAnnotations;
	@Inject @Extension protected QtMemberTypeAnnotations _qtMemberTypeAnnotations;
	@Inject @Extension protected GeneratorAssignment _generatorAssignment;
	@Inject @Extension protected CppSpecifiers _cppSpecifiers;
	
	
	@Override
	public ClassDeclaration generateClass(final ExecutionFlow it, @Extension final IGenArtifactConfigurations artifactConfigs,final  ClassDeclaration classDecl) {
		ClassDeclaration result = null;
		// Super's return value is not used. The Qt sections are added to the same classDecl
		// afterwards, and classDecl is returned in every case.
		super.generateClass(it, artifactConfigs, classDecl);
		if(classDecl instanceof QtClassDeclaration){
			// Now insert qt specific members
			/*
			 * Create signals and slots
			 */
			Functions.Function1<Declaration, Boolean> _function = (Declaration it_1) -> {
					// A slot that is neither public nor protected matches neither slot pass, so it
					// is placed in no section.
					return this._visibilityAnnotations.isPublic(it_1);
			};
			Functions.Function1<Declaration, Boolean> _function_1 = (Declaration it_1) -> {
					return this._qtMemberTypeAnnotations.isSlot(it_1);
			};
			Consumer<Declaration> _function_2 = (Declaration sl) -> {
				StringConcatenation  builder=new StringConcatenation ();
				CharSequence _declarationCode = this._generatorAssignment.declarationCode(sl);
				builder.append(_declarationCode);
				builder.append(" ");
				builder.newLineIfNotEmpty();
				((QtClassDeclaration)classDecl).slot(builder);
			};
			// Each matching slot gets its own builder and its own slot call, so the class
			// declaration receives one entry per slot, in feature order.
			IterableExtensions.filter(IterableExtensions.filter(_codeModel.implementationClass(it).getFeatures(), _function), _function_1).forEach(_function_2);
			Functions.Function1<Declaration, Boolean> _function_3 = (Declaration it_1) -> {
					return this._visibilityAnnotations.isProtected(it_1);
			};
			Functions.Function1<Declaration, Boolean> _function_4 = (Declaration it_1) -> {
					return this._qtMemberTypeAnnotations.isSlot(it_1);
			};
			Consumer<Declaration> _function_5 = (Declaration sl) -> {
				StringConcatenation builder_1=new StringConcatenation ();
				CharSequence _declarationCode = this._generatorAssignment.declarationCode(sl);
				builder_1.append(_declarationCode);
				builder_1.newLineIfNotEmpty();
				((QtClassDeclaration)classDecl).protectedSlot(builder_1);
			};
			IterableExtensions.filter(IterableExtensions.filter(_codeModel.implementationClass(it).getFeatures(), _function_3), _function_4).forEach(_function_5);
			Functions.Function1<Declaration, Boolean> _function_6 = (Declaration it_1) -> {
				return this._qtMemberTypeAnnotations.isSignal(it_1);
			};
			Consumer<Declaration> _function_7 = (Declaration sl) -> {
				StringConcatenation builder_2=new StringConcatenation ();
				CharSequence _declarationCode = this._generatorAssignment.declarationCode(sl);
				builder_2.append(_declarationCode);
				builder_2.newLineIfNotEmpty();
				((QtClassDeclaration)classDecl).signal(builder_2);
			};
			// Signals are selected by annotation alone, so their visibility does not affect which
			// section they go into.
			IterableExtensions.filter(_codeModel.implementationClass(it).getFeatures(), _function_6).forEach(_function_7);
		}
		result = classDecl;
		return result;
	}


	// single constructor taking the QObject parent
	protected ClassDeclaration constructors(final ClassDeclaration it, final boolean noexcept) {
		// The parameter list is unmodifiable and noexcept is passed through unchanged. The
		// signature matches the "(QObject *parent)" definition from
		// QtConstructorProvider.constructorDefinition.
		return it.constructorDeclaration(Collections.<CharSequence>unmodifiableList(CollectionLiterals.<CharSequence>newArrayList(new CharSequence[]{"QObject *parent"})), noexcept);
	}
	
	@Override
	protected ArrayList<String> getInterfaceExtensions(final ExecutionFlow it) {
		ArrayList<String> result = null;
		ArrayList<String> extends_ = super.getInterfaceExtensions(it);
		
		// Inserting at index 0 moves the inherited bases one place to the right. Qt requires
		// QObject to be listed first when a class inherits from several bases.
		extends_.add(0, "public QObject"); // At the beginning of the inheritance list
		
		result = extends_;
		return result;
	}
}

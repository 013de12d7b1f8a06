/*
 * Stand-in for Xtext UI, which Maven Central does not serve: marks the binding of a language's own
 * service where the workbench has a shared one, e.g. the editor opener of a language's files.
 */
package org.eclipse.xtext.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.google.inject.BindingAnnotation;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
public @interface LanguageSpecific {
}

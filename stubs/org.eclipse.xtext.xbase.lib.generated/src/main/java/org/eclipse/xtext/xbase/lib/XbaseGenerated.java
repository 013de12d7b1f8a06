/*
 * Stand-in for the marker of Xtend-generated dispatch methods, which the org.eclipse.xtext.xbase.lib
 * served by Maven Central does not contain: an annotation without members. It is a fragment of the
 * xbase.lib bundle, so it lives in that bundle's package.
 */
package org.eclipse.xtext.xbase.lib;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ ElementType.METHOD, ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.FIELD })
public @interface XbaseGenerated {
}

package com.syvilia.sct.model.stext.validation;

/**
 * The SText validator under its former name, for validators that extend it by that name.
 */
public class STextJavaValidator extends STextValidator {
}

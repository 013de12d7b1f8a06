package com.syvilia.sct.domain.c.runtime.resource;

public class NameToIdConverter {

    private static final char REPLACEMENT_CHAR = '_';

    /**
     * Each character maps one-to-one, so length is preserved and "3d-model" becomes "_d_model".
     * Java identifier rules apply, so '$' is kept. Empty input returns an empty string.
     * Uses {@link Character#isJavaIdentifierStart(char)} and
     * {@link Character#isJavaIdentifierPart(char)} to check for special chars.
     */
    public String convertToValidIdentifier(String input) {
        StringBuilder validId = new StringBuilder();
        for(int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if(i == 0) {
                validId.append(convertToValidIdStart(c));
            } else {
                validId.append(convertToValidIdPart(c));
            }
        }
        return validId.toString();
    }

    protected char convertToValidIdStart(char c) {
        return Character.isJavaIdentifierStart(c) ? c : REPLACEMENT_CHAR;
    }

    protected char convertToValidIdPart(char c) {
        return Character.isJavaIdentifierPart(c) ? c : REPLACEMENT_CHAR;
    }

}

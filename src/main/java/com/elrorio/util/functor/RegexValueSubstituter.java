package com.elrorio.util.functor;

/**
 * Substitutes every match of a regular expression with a replacement string.
 */
public class RegexValueSubstituter extends UnaryFunction<String, String> {

    private final String regex;
    private final String replacement;

    public RegexValueSubstituter(String regex, String replacement) {
        this.regex = regex;
        this.replacement = replacement;
    }

    public String evaluate(String text) {
        // An invalid regex fails only here, at evaluation, not at construction.
        return text.replaceAll(this.regex, this.replacement);
    }
}

package com.elrorio.util.functor;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Replaces every match of a regular expression with a value (a replacement string as in
 * {@link java.util.regex.Matcher#replaceAll(String)}).
 */
public class RegexValueReplacer extends UnaryFunction<String, String> {

    private final Pattern regex;
    private final String value;

    public RegexValueReplacer(String regex, String value) {
        // Compiled once, so an invalid regex fails here, not at each evaluation.
        this.regex = Pattern.compile(regex);
        this.value = value;
    }

    public String evaluate(String text) {
        return this.regex.matcher(text).replaceAll(this.value);
    }

    /**
     * Returns the function that replaces each key of the map (a regular expression) with its value.
     */
    public static UnaryFunction<String, String> make(Map<String, String> values) {
        // Identity start: an empty map returns the text unchanged.
        UnaryFunction<String, String> result = new Identity<String, String>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Each replacement sees the previous one's output, in the map's iteration order.
            result = result.then(new RegexValueReplacer(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}

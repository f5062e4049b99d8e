/*
 * Holds one rule's name, description, scope and pattern text as a mutable bean with a no-argument
 * constructor and setters. Equality, hashing, toString and NameComparator all go by the name
 * alone, so two rules with the same name count as one rule whatever their scope or expression.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Comparator;

/**
 * A data loss prevention rule: a regular expression matched against a file's name or contents.
 * A bean, so that the XML codecs store it.
 */
@SuppressObfuscation
public class DlpRule {

    public enum Scope {
        FILE_NAME, FILE_CONTENTS
    }

    private String name;
    private String description;
    private Scope scope;
    private String expression;

    public DlpRule(String name, String description, Scope scope, String expression) {
        Assert.notNull(name);
        this.name = name;
        this.description = description;
        Assert.notNull(scope);
        this.scope = scope;
        this.expression = expression;
    }

    /**
     * Defaults are an empty name, description and expression with scope FILE_NAME, so a bean made
     * this way starts with a non-null name and scope.
     */
    public DlpRule() {
        this("", "", Scope.FILE_NAME, "");
    }

    public String getName() {
        return name;
    }

    /**
     * Unlike the constructor, this does no check; equals, hashCode and NameComparator call methods
     * on name, so a null name makes them throw NullPointerException.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DlpRule)) return false;
        DlpRule that = (DlpRule) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    /** Orders rules by their names. */
    public static class NameComparator implements Comparator<DlpRule> {
        public int compare(DlpRule a, DlpRule b) {
            // Ignores case while equals doesn't, so "Rule" and "rule" compare as 0 yet are not
            // equal.
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }
}

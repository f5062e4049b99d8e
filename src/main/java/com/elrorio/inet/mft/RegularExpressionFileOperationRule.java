/*
 * Denies a file operation when the operation's scope is one the rule was configured with and the
 * matcher accepts the file's name. apply signals denial by throwing and otherwise returns
 * normally. The pattern is compiled once, when it is set. Equality and hashing use the pattern
 * text and the scope set, never the compiled matcher.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;

import java.util.Arrays;
import java.util.EnumSet;

@SuppressObfuscation
public class RegularExpressionFileOperationRule implements FileOperationRule {
    private Matcher matcher;
    private String pattern;
    private EnumSet<Scope> scopes;

    public RegularExpressionFileOperationRule() {
        // By default the pattern is empty and the rule is limited to the File scope.
        this("", Scope.File);
    }

    public RegularExpressionFileOperationRule(String pattern, Scope... scopes) {
        setPattern(pattern);
        setScopes(scopes);
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        Assert.notNull(pattern);
        // The matcher is built before the field is assigned. An invalid pattern therefore throws
        // IllegalArgumentException and leaves the previous pattern and matcher in place.
        matcher = createMatcher(pattern);
        this.pattern = pattern;
    }

    public Scope[] getScopes() {
        return scopes.toArray(new Scope[scopes.size()]);
    }

    public void setScopes(Scope... scopes) {
        // EnumSet.copyOf on a plain collection throws IllegalArgumentException when no scopes are
        // given, because it cannot infer the enum type. Duplicate scopes collapse into one.
        this.scopes = EnumSet.copyOf(Arrays.asList(scopes));
    }

    public void apply(VirtualFile file, Scope scope) throws OperationDeniedException {
        // The scope is tested first, so names are only matched for configured scopes.
        if (scopes.contains(scope) && matcher.matches(file.getName())) {
            throw new OperationDeniedException();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof RegularExpressionFileOperationRule)) {
            return false;
        }

        RegularExpressionFileOperationRule that = (RegularExpressionFileOperationRule) o;

        return pattern.equals(that.pattern) && scopes.equals(that.scopes);
    }

    @Override
    public int hashCode() {
        int result = pattern.hashCode();
        result = 31 * result + scopes.hashCode();
        return result;
    }

    private Matcher createMatcher(String pattern) {
        try {
            JDKMatcherFactory factory = new JDKMatcherFactory();
            return factory.create(pattern);
        } catch (CreationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

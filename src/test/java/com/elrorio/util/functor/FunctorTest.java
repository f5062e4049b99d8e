/*
 * Exercises the functor library through small cases: predicates combined with and, or and not, the
 * constant and instance predicates, equality that accepts null, chained regex replacement of keyed
 * strings, and a binary predicate with its first argument bound.
 */
package com.elrorio.util.functor;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.util.functor.adapters.BoundFirstUnaryPredicate;
import com.elrorio.util.functor.adapters.Equals;
import com.elrorio.util.functor.adapters.Instance;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class FunctorTest {

    /**
     * Builds a predicate from a prefix, so composed predicates can be checked on plain strings.
     */
    private static UnaryPredicate<String> startsWith(final String prefix) {
        return new UnaryPredicate<String>() {
            public boolean evaluate(String s) {
                return s.startsWith(prefix);
            }
        };
    }

    @Test
    void predicatesCombineWithAndOrNot() {
        UnaryPredicate<String> aOrB = startsWith("a").or(startsWith("b"));
        UnaryPredicate<String> aButNotAb = startsWith("a").and(UnaryPredicate.not(startsWith("ab")));
        assertTrue(aOrB.evaluate("bx"));
        assertFalse(aOrB.evaluate("cx"));
        assertTrue(aButNotAb.evaluate("ax"));
        assertFalse(aButNotAb.evaluate("abx"));
        assertFalse(new UnaryPredicate.And<String>(new UnaryPredicate.True<String>(), new UnaryPredicate.False<String>()).evaluate("x"));
        assertTrue(new UnaryPredicate.Or<String>(new UnaryPredicate.False<String>(), new Instance<String>(CharSequence.class)).evaluate("x"));
        assertTrue(new Equals<String>(null).evaluate(null));
        assertFalse(new IsNull<String>().evaluate("x"));
    }

    @Test
    void replacersChainInOrderAndReadReplacementStrings() {
        Map<String, String> values = new LinkedHashMap<String, String>();
        // Insertion order matters: <dir> is replaced first, and its value brings in <user>, which
        // the next entry then replaces.
        values.put("<dir>", "/home/<user>");
        values.put("<user>", "bob");
        UnaryFunction<String, String> replacer = RegexValueReplacer.make(values)
                .then(new RegexValueSubstituter("\\\\", "/"));
        // The input <dir>/in\x becomes /home/<user>/in\x, then /home/bob/in\x, and the substituter
        // then turns the single backslash into a slash.
        assertEquals("/home/bob/in/x", replacer.evaluate("<dir>/in\\x"));
        // The replacement is read as a regex replacement, so $1 brings back the captured letter
        // and v=9 becomes v=1.
        assertEquals("v=1", new RegexValueReplacer("(\\w)=\\d", "$1=1").evaluate("v=9"));
        // An empty map yields a replacer that leaves its input unchanged.
        assertEquals("abc", RegexValueReplacer.make(new LinkedHashMap<String, String>()).evaluate("abc"));
    }

    @Test
    void boundPredicateComparesWithItsFirstArgument() {
        UnaryPredicate<Object> isSeven = new BoundFirstUnaryPredicate<Object, Object>(new Equal<Object, Object>(), 7);
        assertTrue(isSeven.evaluate(7));
        assertFalse(isSeven.evaluate(8));
        // Equal with a null first argument and a non-null second evaluates to false.
        assertFalse(new Equal<Object, Object>().evaluate(null, 1));
    }
}

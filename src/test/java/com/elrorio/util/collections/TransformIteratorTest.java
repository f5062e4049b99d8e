/*
 * Feeds elements through Algorithms.forEach into appender functors and reads the gathered
 * collection back with getCollection.
 */
package com.elrorio.util.collections;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.util.functor.UnaryFunction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import org.junit.jupiter.api.Test;

class TransformIteratorTest {

    /**
     * Maps each string to its length; TransformIterator applies it to every element.
     */
    private static final UnaryFunction<String, Integer> LENGTH = new UnaryFunction<String, Integer>() {
        public Integer evaluate(String s) {
            return s.length();
        }
    };

    @Test
    void transformedElementsAreCollectedByAnAppender() {
        Collection<Integer> lengths = Algorithms.forEach(
                TransformIterator.iterator(Arrays.asList("a", "bbb", "cc"), LENGTH),
                CollectionAppender.<Integer>listAppender()).getCollection();
        // The list appender keeps the order of the source list.
        assertEquals(Arrays.asList(1, 3, 2), new ArrayList<Integer>(lengths));
    }

    @Test
    void collectionsAppenderMergesWithoutRepeats() {
        Collection<String> all = Algorithms.forEach(
                Arrays.asList(Arrays.asList("x", "y"), Arrays.asList("y", "z")),
                CollectionsAppender.<String>setAppender()).getCollection();
        // y from both lists appears once, and the expected order shows that the set keeps
        // first-insertion order.
        assertEquals(Arrays.asList("x", "y", "z"), new ArrayList<String>(all));
    }
}

package com.elrorio.util.collections;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Copyable;
import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.Identity;
import com.elrorio.util.functor.Predicate;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.functor.adapters.BoundFirstUnaryPredicate;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Collection-oriented algorithms - uses objects from {@link Iterator},
 * {@link Collection}, {@link Predicate}, and {@link UnaryProcedure}.
 */
public class Algorithms {

    //~ Methods --------------------------------------------------------------------------------------------------------

// ---------------- CopyIf ----------------------------------------------------------------

    /**
     * Copies objects from an {@link java.util.Iterator} to a new {@link java.util.List} based
     * on the {@link com.elrorio.util.functor.UnaryPredicate}.
     * @param iterator {@link java.util.Iterator} to copy
     * @param predicate predicate used to determine if object is copied
     * @return new {@link java.util.List}. If iterator is empty, copy will be empty.
     */

    public static <T> List<T> copyIf(Iterator<T> iterator, UnaryPredicate<? super T> predicate) {
        boolean local2 = stopFlag;
        List<T> result = CollectionTools.newLinkedList();
        iterator = FilterIterator.adapt(iterator, predicate);
        while (iterator.hasNext()) {
            result.add(iterator.next());
            if (local2) break;
        }
        return result;
    }


    /**
     * Copies objects from a {@link java.util.Collection} to a new {@link java.util.List} based
     * on the {@link com.elrorio.util.functor.UnaryPredicate}.
     * @param coll {@link java.util.Collection} to copy
     * @param predicate predicate used to determine if object is copied
     * @return new {@link java.util.List}. If iterator is empty, copy will be empty.
     */

    public static <T> List<T> copyIf(Collection<T> coll, UnaryPredicate<? super T> predicate) {
        return copyIf(coll.iterator(), predicate);
    }


    /**
     * Copies objects from an array to a new {@link java.util.List} based
     * on the {@link com.elrorio.util.functor.UnaryPredicate}.
     * @param array Array to copy
     * @param predicate predicate used to determine if object is copied
     * @return new {@link java.util.List}. If iterator is empty, copy will be empty.
     */

    public static <T> List<T> copyIf(T[] array, UnaryPredicate<? super T> predicate) {
        return copyIf(ArrayIterator.iterator(array), predicate);
    }

// ---------------- count ----------------------------------------------------------------

    /**
     * Counts the number of times a {@link com.elrorio.util.functor.UnaryPredicate}
     * is satisfied in an {@link java.util.Iterator}.
     * @param iterator source of objects to test
     * @param predicate predicate used to determine if count is incremented
     * @return count
     */

    public static <T> int count(Iterator<T> iterator, UnaryPredicate<? super T> predicate) {
        boolean local2 = stopFlag;
        int total = 0;
        iterator = FilterIterator.adapt(iterator, predicate);
        while (iterator.hasNext()) {
            total++;
            if (local2) break;
        }
        return total;
    }


    /**
     * Counts the number of times a {@link com.elrorio.util.functor.UnaryPredicate}
     * is satisfied in a {@link java.util.Collection}.
     * @param coll source of objects to test
     * @param predicate predicate used to determine if count is incremented
     * @return count
     */

    public static <T> int count(Collection<T> coll, UnaryPredicate<? super T> predicate) {
        return count(coll.iterator(), predicate);
    }


    /**
     * Counts the number of times a {@link com.elrorio.util.functor.UnaryPredicate}
     * is satisfied in an array.
     * @param array source of objects to test
     * @param predicate predicate used to determine if count is incremented
     * @return count
     */

    public static <T> int count(T[] array, UnaryPredicate<? super T> predicate) {
        return count(ArrayIterator.iterator(array), predicate);
    }

// ---------------- find ----------------------------------------------------------------

    /**
     * Searches through an {@link java.util.Iterator} and returns the first element satisfying the {@link com.elrorio.util.functor.UnaryPredicate}.
     * If the element is not found, a default value is returned.
     * @param iterator {@link java.util.Iterator} to search
     * @param predicate predicate used to determine if element is returned
     * @param defValue default return value
     * @return element, if it is located. Otherwise, returns default value.
     */

    public static <T> T find(Iterator<T> iterator, UnaryPredicate<? super T> predicate, T defValue) {
        iterator = FilterIterator.adapt(iterator, predicate);
        return iterator.hasNext()
               ? iterator.next()
               : defValue;
    }


    /**
     * Searches through an {@link java.util.Collection} and returns the first element satisfying the {@link com.elrorio.util.functor.UnaryPredicate}.
     * If the element is not found, a default value is returned.
     * @param coll {@link java.util.Collection} to search
     * @param predicate predicate used to determine if element is returned
     * @param defValue default return value
     * @return element, if it is located. Otherwise, returns default value.
     */

    public static <T> T find(Collection<T> coll, UnaryPredicate<? super T> predicate, T defValue) {
        return find(coll.iterator(), predicate, defValue);
    }


    /**
     * Searches through an array and returns the first element satisfying the {@link com.elrorio.util.functor.UnaryPredicate}.
     * If the element is not found, a default value is returned.
     * @param array Array to search
     * @param predicate predicate used to determine if element is returned
     * @param defValue default return value
     * @return element, if it is located. Otherwise, returns default value.
     */

    public static <T> T find(T[] array, UnaryPredicate<? super T> predicate, T defValue) {
        return find(ArrayIterator.iterator(array), predicate, defValue);
    }


    /**
     * Searches through an {@link java.util.Iterator} and returns the first element satisfying the {@link com.elrorio.util.functor.UnaryPredicate}.
     * This version assumes that the default value is <code>null</code>.
     * @param iterator {@link java.util.Iterator} to search
     * @param predicate predicate used to determine if element is returned
     * @return element, if it is located. Otherwise, returns <code>null</code>.
     */

    public static <T> T find(Iterator<T> iterator, UnaryPredicate<? super T> predicate) {
        return find(iterator, predicate, null);
    }


    /**
     * Searches through an {@link java.util.Collection} and returns the first element satisfying the {@link com.elrorio.util.functor.UnaryPredicate}.
     * This version assumes that the default value is <code>null</code>.
     * @param coll {@link java.util.Collection} to search
     * @param predicate predicate used to determine if element is returned
     * @return element, if it is located. Otherwise, returns <code>null</code>.
     */

    public static <T> T find(Collection<T> coll, UnaryPredicate<? super T> predicate) {
        return find(coll.iterator(), predicate);
    }


    /**
     * Searches through an array and returns the first element satisfying the {@link com.elrorio.util.functor.UnaryPredicate}.
     * This version assumes that the default value is <code>null</code>.
     * @param array Array to search
     * @param predicate predicate used to determine if element is returned
     * @return element, if it is located. Otherwise, returns <code>null</code>.
     */

    public static <T> T find(T[] array, UnaryPredicate<? super T> predicate) {
        return find(ArrayIterator.iterator(array), predicate);
    }

// ---------------- forEach ----------------------------------------------------------------

    /**
     * Iterates through an {@link java.util.Iterator} while the {@link com.elrorio.util.functor.Predicate}
     * {@link Predicate#evaluate() evaluates} to <code>true</code>. On each iteration, calls the {@link com.elrorio.util.functor.UnaryProcedure}
     * with the current element.
     * @param iterator {@link java.util.Iterator} to iterate of
     * @param procedure procedure to call with each element
     * @param predicate predicate that determines if should continue
     * @return procedure - cumulative results of iterations
     */

    public static <T,U extends UnaryProcedure<? super T>> U forEach(Iterator<T> iterator, U procedure, Predicate predicate) {
        boolean local2 = stopFlag;
        while (predicate.evaluate() && iterator.hasNext()) {
            procedure.evaluate(iterator.next());
            if (local2) break;
        }
        return procedure;
    }


    /**
     * Iterates through a {@link java.util.Collection} while the {@link com.elrorio.util.functor.Predicate}
     * {@link Predicate#evaluate() evaluates} to <code>true</code>. On each iteration, calls the {@link com.elrorio.util.functor.UnaryProcedure}
     * with the current element.
     * @param coll {@link java.util.Collection} to iterate of
     * @param procedure procedure to call with each element
     * @param predicate predicate that determines if should continue
     * @return procedure - cumulative results of iterations
     */

    public static <T,U extends UnaryProcedure<? super T>> U forEach(Collection<T> coll, U procedure, Predicate predicate) {
        return forEach(coll.iterator(), procedure, predicate);
    }


    /**
     * Iterates through an array while the {@link com.elrorio.util.functor.Predicate}
     * {@link Predicate#evaluate() evaluates} to <code>true</code>. On each iteration, calls the {@link com.elrorio.util.functor.UnaryProcedure}
     * with the current element.
     * @param array Array to iterate of
     * @param procedure procedure to call with each element
     * @param predicate predicate that determines if should continue
     * @return procedure - cumulative results of iterations
     */

    public static <T,U extends UnaryProcedure<? super T>> U forEach(T[] array, U procedure, Predicate predicate) {
        return forEach(ArrayIterator.iterator(array), procedure, predicate);
    }


    /**
     * Iterates through an {@link java.util.Iterator}. On each iteration, calls the {@link com.elrorio.util.functor.UnaryProcedure}
     * with the current element. This version iterates through the whole set of elements in the {@link java.util.Iterator}.
     * @param iterator {@link java.util.Iterator} to iterate of
     * @param procedure procedure to call with each element
     * @return procedure - cumulative results of iterations
     */

    public static <T,U extends UnaryProcedure<? super T>> U forEach(Iterator<T> iterator, U procedure) {
        return forEach(iterator, procedure, Predicate.TRUE);
    }


    /**
     * Iterates through a {@link java.util.Collection}. On each iteration, calls the {@link com.elrorio.util.functor.UnaryProcedure}
     * with the current element. This version iterates through the whole set of elements in the {@link java.util.Collection}.
     * @param coll {@link java.util.Collection} to iterate of
     * @param procedure procedure to call with each element
     * @return procedure - cumulative results of iterations
     */

    public static <T,U extends UnaryProcedure<? super T>> U forEach(Collection<T> coll, U procedure) {
        return forEach(coll.iterator(), procedure);
    }


    /**
     * Iterates through an array. On each iteration, calls the {@link com.elrorio.util.functor.UnaryProcedure}
     * with the current element. This version iterates through the whole set of elements in the array.
     * @param array Array to iterate of
     * @param procedure procedure to call with each element
     * @return procedure - cumulative results of iterations
     */

    public static <T,U extends UnaryProcedure<? super T>> U forEach(T[] array, U procedure) {
        return forEach(ArrayIterator.iterator(array), procedure);
    }

// ---------------- copy ----------------------------------------------------------------

    /**
     * Copies an {@link java.util.Iterator} of objects of type <code>T</code> to a new {@link java.util.List}
     * @param iterator source of objects for {@link java.util.List}
     * @return new {@link java.util.List}. If iterator is empty, copy will be empty.
     */

    public static <T, U> List<U> copy(Iterator<T> iterator) {
        return copyIf(TransformIterator.adapt(iterator, new Identity<T, U>()), new UnaryPredicate.True<U>());
    }


    /**
     * Copies a {@link java.util.Collection} of objects of type <code>T</code> to a new {@link java.util.List}
     * @param coll source of objects for {@link java.util.List}
     * @return new {@link java.util.List}. If iterator is empty, copy will be empty.
     */

    public static <T, U> List<U> copy(Collection<T> coll) {
        return copy(coll.iterator());
    }


    /**
     * Copies an array of objects of type <code>T</code> to a new {@link java.util.List}
     * @param array source of objects for {@link java.util.List}
     * @return new {@link java.util.List}. If iterator is empty, copy will be empty.
     */

    public static <T, U> List<U> copy(T[] array) {
        return copy(ArrayIterator.iterator(array));
    }

// ---------------- toArray ----------------------------------------------------------------

    /**
     * Turns an {@link java.util.Iterator} into an array of objects of the appropriate type. Type transformation is done with the
     * {@link com.elrorio.util.functor.UnaryFunction}.
     * @param iterator source of objects for array
     * @param arrayType class specifying array type
     * @param adapter adapts object from one class to another
     * @return new array containing transformed objects
     */

    public static <T, R> R[] toArray(Iterator<T> iterator, Class<R> arrayType, UnaryFunction<? super T, ? extends R> adapter) {
        List<R> list = copy(TransformIterator.adapt(iterator, adapter));
        return list.toArray((R[])Array.newInstance(arrayType, list.size()));
    }


    /**
     * Turns a {@link java.util.Collection} into an array of the appropriate type. Type transformation is done with the
     * {@link com.elrorio.util.functor.UnaryFunction}.
     * @param coll source of objects for array
     * @param arrayType class specifying array type
     * @param adapter adapts object from one class to another
     * @return new array containing transformed objects
     */

    public static <T, R> R[] toArray(Collection<T> coll, Class<R> arrayType, UnaryFunction<? super T, ? extends R> adapter) {
        return toArray(coll.iterator(), arrayType, adapter);
    }


    /**
     * Turns a {@link java.util.Collection} into an array of the appropriate type.
     * @param coll source of objects for array
     * @param arrayType class specifying array type
     * @return new array containing transformed objects
     */

    public static <T, R> R[] toArray(Collection<T> coll, Class<R> arrayType) {
        return toArray(coll, arrayType, new Identity<T, R>());
    }


    /**
     * Turns an {@link java.util.Iterator} into an array of the appropriate type.
     * @param iterator source of objects for array
     * @param arrayType class specifying array type
     * @return new array containing transformed objects
     */

    public static <T, R> R[] toArray(Iterator<T> iterator, Class<R> arrayType) {
        return toArray(iterator, arrayType, new Identity<T, R>());
    }


    /**
     * Turns an array into an array of the appropriate type.
     * @param array source of objects for array
     * @param arrayType class specifying array type
     * @return new array containing transformed objects
     */

    public static <T, R> R[] toArray(T[] array, Class<R> arrayType) {
        return toArray(ArrayIterator.iterator(array), arrayType);
    }

// ---------------- difference ----------------------------------------------------------------

    /**
     * Returns all elements in an iterator that are not contained in a collection.
     * @param iterator Base set
     * @param coll set to subtract from iterator
     * @param comparator comparator to test for equality
     * @return {@link Collection}
     */

    public static <T, U> Collection<T> difference(Iterator<T> iterator, Collection<U> coll, BinaryPredicate<? super T, ? super U> comparator) {
        return copyIf(iterator, UnaryPredicate.not(new Contained<T, U>(coll, comparator)));
    }


    /**
     * Returns all elements in a collection that are not contained in another collection.
     * @param baseset Base set
     * @param othset set to subtract from base set
     * @param comparator comparator to test for equality
     * @return {@link java.util.Collection}
     */

    public static <T, U> Collection<T> difference(Collection<T> baseset, Collection<U> othset, BinaryPredicate<? super T, ? super U> comparator) {
        return difference(baseset.iterator(), othset, comparator);
    }

// ---------------- intersection ----------------------------------------------------------------

    /**
     * Returns all elements in an iterator that are contained in a collection.
     * @param iterator Base set
     * @param coll set to test for containment vs. base set
     * @param comparator comparator to test for equality
     * @return {@link java.util.Collection}
     */

    public static <T, U> Collection<T> intersection(Iterator<T> iterator, Collection<U> coll, BinaryPredicate<? super T, ? super U> comparator) {
        return copyIf(iterator, new Contained<T, U>(coll, comparator));
    }


    /**
     * Returns all elements in a collection that are contained in a collection.
     * @param baseset Base set
     * @param othset set to test for containment vs. base set
     * @param comparator comparator to test for equality
     * @return {@link java.util.Collection}
     */

    public static <T, U> Collection<T> intersection(Collection<T> baseset, Collection<U> othset, BinaryPredicate<? super T, ? super U> comparator) {
        return intersection(baseset.iterator(), othset, comparator);
    }

// ---------------- lastElement ----------------------------------------------------------------

    /**
     * Returns the last element in an {@link Iterator}. This is done by iterating through the elements.
     * The last element is returned. If the set of elements is empty, returns <code>null</code>.
     * @param iterator Iterator to get last element from
     * @return the last element in the {@link java.util.Iterator}, or <code>null</code> if the set is empty.
     */

    public static <T> T lastElement(Iterator<T> iterator) {
        boolean local3 = stopFlag;
        T last = null;

        while (iterator.hasNext()) {
            last = iterator.next();
            if (local3) break;
        }

        return last;
    }


    /**
     * Returns the last element in a {@link Collection}. This is done by iterating through the elements.
     * The last element is returned. If the set of elements is empty, returns <code>null</code>.
     * @param coll Collection to get last element from
     * @return the last element in the {@link java.util.Collection}, or <code>null</code> if the set is empty.
     */

    public static <T> T lastElement(Collection<T> coll) {
        return lastElement(coll.iterator());
    }

// ---------------- clone ----------------------------------------------------------------

    /**
     * Clones an {@link Iterator} containing {@link Copyable} objects of type <code>T</code> to a new {@link java.util.List}
     * @param iterator source of objects for {@link java.util.List}
     * @return new {@link java.util.List}. If iterator is empty, copy will be empty.
     */

    public static <T extends Copyable<T>> List<T> clone(Iterator<T> iterator) {
        boolean local2 = stopFlag;
        List<T> results = CollectionTools.newLinkedList();
        while (iterator.hasNext()) {
            results.add(iterator.next().copy());
            if (local2) break;
        }
        return results;
    }


    /**
     * Clones a {@link java.util.Collection} containing {@link Copyable} objects of type <code>T</code> to a new {@link java.util.List}
     * @param coll source of objects for {@link java.util.List}
     * @return new {@link java.util.List}. If collection is empty, copy will be empty.
     */

    public static <T extends Copyable<T>> List<T> clone(Collection<T> coll) {
        return clone(coll.iterator());
    }

    /**
     * Copies an array containing {@link Copyable} objects of type <code>T</code> to a new {@link java.util.List}
     * @param array source of objects for {@link java.util.List}
     * @return new {@link java.util.List}. If array is empty, copy will be empty.
     */

    public static <T extends Copyable<T>> List<T> clone(T[] array) {
        return clone(ArrayIterator.iterator(array));
    }

    //~ Constructors ---------------------------------------------------------------------------------------------------

    private Algorithms() {
    }

    //~ Inner Classes --------------------------------------------------------------------------------------------------

    /**
     * Containment predicate. Contained&lt;T,U&gt; test for containment of elements of
     * type T in a collection of elements of type U. Uses a {@link BinaryPredicate}
     * to test for equality.
     * @param <T> type of first argument
     * @param <U> type of second argument
     */
    public static class Contained<T,U> extends UnaryPredicate<T> {
        //~ Instance fields --------------------------------------------------------------------------------------------

        private final Collection<U> collection;
        private final BinaryPredicate<? super T, ? super U> predicate;

        //~ Constructors -----------------------------------------------------------------------------------------------

        private Contained(Collection<U> collection, BinaryPredicate<? super T, ? super U> predicate) {
            this.collection = collection;
            this.predicate = predicate;
        }

        //~ Methods ----------------------------------------------------------------------------------------------------

        /**
         * Evaluates predicate
         * @param input operand
         * @return <code>true</code> if <code>input</code> is in collection
         */
        @Override
        public boolean evaluate(T input) {
            return find(collection, new BoundFirstUnaryPredicate<T, U>(predicate, input)) != null;
        }
    }

    public static boolean stopFlag;
}

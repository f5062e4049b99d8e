/*
 * Boolean test of one argument that can be built up into larger tests. The and and or methods wrap
 * the receiver and another predicate in And or Or, not wraps one predicate in an anonymous
 * negation, and True and False give a fixed outcome. Composites hold their parts and evaluate them
 * again on each call.
 */
package com.elrorio.util.functor;

/**
 * A predicate of one argument.
 * @param <T> argument type
 */
public abstract class UnaryPredicate<T> {

    public abstract boolean evaluate(T argument);

    public UnaryPredicate<T> and(UnaryPredicate<? super T> other) {
        return new And<T>(this, other);
    }

    public UnaryPredicate<T> or(UnaryPredicate<? super T> other) {
        return new Or<T>(this, other);
    }

    public static <T> UnaryPredicate<T> not(final UnaryPredicate<? super T> predicate) {
        return new UnaryPredicate<T>() {
            public boolean evaluate(T argument) {
                return !predicate.evaluate(argument);
            }
        };
    }

    public static class True<T> extends UnaryPredicate<T> {

        public boolean evaluate(T argument) {
            return true;
        }
    }

    public static class False<T> extends UnaryPredicate<T> {

        public boolean evaluate(T argument) {
            return false;
        }
    }

    public static class And<T> extends UnaryPredicate<T> {

        private final UnaryPredicate<? super T> first;
        private final UnaryPredicate<? super T> second;

        public And(UnaryPredicate<? super T> first, UnaryPredicate<? super T> second) {
            this.first = first;
            this.second = second;
        }

        public boolean evaluate(T argument) {
            // Short-circuits: second is not evaluated when first is false, so any side effects in
            // second may not run.
            return this.first.evaluate(argument) && this.second.evaluate(argument);
        }
    }

    public static class Or<T> extends UnaryPredicate<T> {

        private final UnaryPredicate<? super T> first;
        private final UnaryPredicate<? super T> second;

        public Or(UnaryPredicate<? super T> first, UnaryPredicate<? super T> second) {
            this.first = first;
            this.second = second;
        }

        public boolean evaluate(T argument) {
            // Second is evaluated only when first is false.
            return this.first.evaluate(argument) || this.second.evaluate(argument);
        }
    }
}

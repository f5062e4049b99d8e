package com.elrorio.util.functor;

/**
 * A function of one argument.
 * @param <T> argument type
 * @param <R> result type
 */
public abstract class UnaryFunction<T, R> {

    public abstract R evaluate(T argument);

    /**
     * Returns the function that applies this function, then <code>next</code> to its result.
     */
    public <V> UnaryFunction<T, V> then(final UnaryFunction<? super R, ? extends V> next) {
        // Named so the anonymous class below reaches this function, not its own evaluate.
        final UnaryFunction<T, R> first = this;
        return new UnaryFunction<T, V>() {
            public V evaluate(T argument) {
                // Order matters: f.then(g) computes g(f(x)).
                return next.evaluate(first.evaluate(argument));
            }
        };
    }

    /**
     * Evaluates each given function with the same argument.
     */
    public static class Evaluator<T, R> extends UnaryFunction<UnaryFunction<? super T, ? extends R>, R> {

        private final T argument;

        public Evaluator(T argument) {
            this.argument = argument;
        }

        /**
         * Inverts roles: the function is the argument, the held value its input.
         */
        public R evaluate(UnaryFunction<? super T, ? extends R> function) {
            return function.evaluate(this.argument);
        }
    }
}

/*
 * Checks reflective construction, both with declared parameter types and with no arguments, and
 * the predicate for public methods.
 */
package com.elrorio.util.reflection;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ObjectCreatorTest {

    public static class Function {
        final Object context;

        /**
         * Private, so the no-argument create must reach a constructor that is not public.
         */
        private Function() {
            this("none");
        }

        public Function(CharSequence context) {
            this.context = context;
        }
    }

    @Test
    void functionsAreMadeWithTheirContextOrWithoutArguments() throws Exception {
        assertEquals("domain", ObjectCreator.create(Function.class, new Class[]{CharSequence.class}, "domain").context);
        assertEquals("none", ObjectCreator.create(Function.class).context);
        ReflectionException e = assertThrows(ReflectionException.class,
                () -> ObjectCreator.create(Function.class, new Class[]{String.class}, "domain"));
        assertTrue(e.getCause() instanceof NoSuchMethodException);
    }

    @Test
    void onlyPublicMethodsPass() throws Exception {
        assertTrue(new IsPublicMethod().evaluate(Object.class.getMethod("toString")));
        // finalize is protected on Object.
        assertFalse(new IsPublicMethod().evaluate(Object.class.getDeclaredMethod("finalize")));
    }
}

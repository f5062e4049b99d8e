/*
 * Finds methods through a predicate. find walks declared methods up the superclass chain and
 * returns one match or null. findSetters and findGetters filter the union of public and declared
 * methods with name tests built from the static table combined with the caller's predicate, and
 * return every match as an array. An instance holds a predicate and applies find.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

public class MethodFinder extends UnaryFunction<Class, Method> {

    private final UnaryPredicate<? super Method> predicate;
    private static final String[] strings = new String[] {define(encodeChars("")),define(encodeChars("")),define(encodeChars("")),define(encodeChars(""))};

    public static Method find(Class c, UnaryPredicate<? super Method> predicate) {
        if (null == c) {
            return null;
        }
        // Declared methods include private ones of this class only; inherited ones are reached by
        // the recursion below.
        Method m = Algorithms.find(c.getDeclaredMethods(), predicate);
        // Example: a match found only in the superclass is returned on the second call, and no
        // match up to Object gives null.
        return m != null ? m : find(c.getSuperclass(), predicate);
    }

    public static Method[] findSetters(Class c, UnaryPredicate<Method> predicate) {
        // Keeps only the methods that pass both the name test and the caller's predicate.
        Collection<Method> setters = Algorithms.copyIf(
            getMethods(c),
            new MethodNameEquals(strings[2]).and(predicate)
        );
        return setters.toArray(new Method[setters.size()]);
    }

    public static Method[] findGetters(Class c, UnaryPredicate<Method> predicate) {
        // The chain groups as (first name test or second) and predicate, so the caller's predicate
        // narrows both name forms.
        Collection<Method> getters = Algorithms.copyIf(
            getMethods(c),
            new MethodNameEquals(strings[1]).or(new MethodNameEquals(strings[0])).and(predicate)
        );
        return getters.toArray(new Method[getters.size()]);
    }

    private static Collection<Method> getMethods(Class c) {
        // getMethods adds public methods, inherited ones included, and getDeclaredMethods adds
        // this class's non-public ones. Non-public inherited methods are not included.
        Set<Method> methods = CollectionTools.set(c.getMethods());
        // Method.equals compares declaring class, name, parameters and return type, so a public
        // method declared here appears once even though both lists hold it.
        methods.addAll(CollectionTools.set(c.getDeclaredMethods()));
        return methods;
    }

    public MethodFinder(UnaryPredicate<? super Method> predicate) {
        Assert.notNull(predicate);
        // Required because evaluate hands the predicate straight to find.
        this.predicate = predicate;
    }

    @Override
    public Method evaluate(Class c) {
        return find(c, predicate);
    }

    @Override
    public String toString() {
        // Prints a prefix from the static table, then the predicate.
        return strings[3] + predicate + '}';
    }


    private static char[] encodeChars(String s) {
        char[] target = s.toCharArray();
        if (target.length < 2) {
            target[0] ^= 0xa;
        }
        return target;
    }

    // Decodes the obfuscated string table with a rotating XOR key.
    private static String define(char[] target) {
        // The key is picked by index modulo 5; index 9 takes the default case.
        for (int i = 0; i < target.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 10;
                    break;
            }
            target[i] = (char) (target[i] ^ key);
        }
        return new String(target).intern();
    }
}

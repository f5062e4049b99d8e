/*
 * Supplies the classes named in one manifest attribute across the files found from a given root
 * file. getClasses builds a functor chain and evaluates it on the root. ListFiles with the filter
 * yields the files, and CollectData applies a per-file chain to them and merges the results: read
 * the attribute, split it, then trim and drop blank values. GetClasses turns the merged names into
 * classes through ClassForName and keeps only non-null results. Any exception from the chain
 * reaches the caller as a ProviderException.
 */
package com.elrorio.util.jar;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.CollectionsAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.file.ListFiles;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.ClassForName;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.Iterator;

public class ManifestClassProvider implements ClassProvider {

    private final static String SEPARATOR = "";
    /**
     * Default filter for the two-argument constructor, so only regular files with JarFileFilter's
     * suffix are scanned.
     */
    private final static FileFilter FILTER;

    static {
        FILTER = new JarFileFilter();
    }

    private final File file;
    private final java.lang.String attribute;
    private final FileFilter filter;
    public static boolean toggleEvents;
    private static final String[] texts =
        {
            decode(toChars("")),
            decode(toChars(""))
        };

    /**
     * All three arguments are required: Assert.notNull checks each one before its field is
     * assigned.
     */
    public ManifestClassProvider(File file, java.lang.String attribute, FileFilter filter) {
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(attribute);
        this.attribute = attribute;
        Assert.notNull(filter);
        this.filter = filter;
    }

    public ManifestClassProvider(File file, java.lang.String attribute) {
        this(file, attribute, FILTER);
    }

    public Collection<Class> getClasses() throws ProviderException {
        final boolean toggle = toggleEvents;
        Collection<Class> classes;
        try {
            // rethrowError is false, so a file whose manifest cannot be read yields an empty
            // string instead of aborting the scan. Splitting an empty string gives one empty part,
            // which TrimValues then drops, so such a file adds no names.
            UnaryFunction getAttribute = new GetManifestAttribute(attribute, false)
                    .then(new Split())
                    .then(new TrimValues());

            UnaryFunction getClasses =
                    new ListFiles(filter).then(new CollectData(getAttribute)).then(new GetClasses());

            // The untyped chain is applied to the root file; its result is the collection built by
            // GetClasses, hence the cast.
            classes = (Collection<Class>) getClasses.evaluate(file);
        } catch (Exception x) {
            // Failures from listing files, reading manifests or loading classes are all rethrown
            // as a ProviderException wrapping the cause.
            throw new ProviderException(x);
        }
        if (toggle)
            AbstractEvent.flipped = !AbstractEvent.flipped;
        return classes;
    }

    @Override
    public java.lang.String toString() {
        final boolean toggle = toggleEvents;
        java.lang.String x = new StringBuilder().append(texts[1]).append(file).append('\'').append(texts[0])
            .append(attribute).append('\'').append('}').toString();
        if (AbstractEvent.flipped)
            toggleEvents = !toggle;
        return x;
    }

    private static char[] toChars(java.lang.String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] ^= 109;
        return chars;
    }

    private static java.lang.String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 'x';
                    break;
                case 1:
                    key = '8';
                    break;
                case 2:
                    key = '\u0017';
                    break;
                case 3:
                    key = '\u0015';
                    break;
                default:
                    key = 'm';
            }
            chars[i] = (char) (c ^ key);
        }
        return new java.lang.String(chars).intern();
    }

    /**
     * Converts names lazily through TransformIterator with ClassForName(false), and gathers the
     * results through a set appender. It then copies only the non-null entries into the returned
     * collection.
     */
    public static class GetClasses extends UnaryFunction<Collection<java.lang.String>, Collection<Class>> {

        @Override
        public Collection<Class> evaluate(Collection<java.lang.String> classNames) {
            Iterator<Class> classNamesIter = TransformIterator.iterator(classNames, new ClassForName(false));
            Collection<Class> aClass =
                    Algorithms.forEach(classNamesIter, CollectionAppender.<Class>setAppender()).getCollection();
            return Algorithms.copyIf(aClass, UnaryPredicate.not(new IsNull<Class>()));
        }
    }

    /**
     * Trims each value, then keeps only values of non-zero length. For example, {" a ", "   "}
     * becomes {"a"}.
     */
    public static class TrimValues extends UnaryFunction<Collection<java.lang.String>, Collection<java.lang.String>> {

        @Override
        public Collection<java.lang.String> evaluate(Collection<java.lang.String> values) {
            Iterator<java.lang.String> trimmedValues = TransformIterator.iterator(values, new Trim());
            return Algorithms.copyIf(trimmedValues, new NotEmpty());
        }
    }

    public static class NotEmpty extends UnaryPredicate<java.lang.String> {

        @Override
        public boolean evaluate(java.lang.String var) {
            // The value must not be null, because length() is called on it directly.
            return var.length() > 0;
        }
    }

    public static class Trim extends UnaryFunction<java.lang.String, java.lang.String> {

        @Override
        public java.lang.String evaluate(java.lang.String var) {
            return var.trim();
        }
    }

    public static class Split extends UnaryFunction<java.lang.String, Collection<java.lang.String>> {

        @Override
        public Collection<java.lang.String> evaluate(java.lang.String var) {
            // String.split treats SEPARATOR as a regular expression and drops trailing empty
            // parts. The parts are then gathered with CollectionTools.set.
            return CollectionTools.set(var.split(SEPARATOR));
        }
    }

    /**
     * Applies the wrapped per-file function to the files and merges the returned collections into
     * one, using CollectionsAppender.setAppender.
     */
    public static class CollectData extends UnaryFunction<Collection<File>, Collection<java.lang.String>> {
        private final UnaryFunction<File, Collection<java.lang.String>> function;

        public CollectData(UnaryFunction<File, Collection<java.lang.String>> function) {
            this.function = function;
        }

        @Override
        public Collection<java.lang.String> evaluate(Collection<File> files) {
            Iterator<Collection<java.lang.String>> attributes = TransformIterator.iterator(files, function);
            return Algorithms.forEach(attributes, CollectionsAppender.<java.lang.String>setAppender()).getCollection();
        }
    }
}

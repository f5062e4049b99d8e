/*
 * Scans jar files and loads the classes inside them that a ClassFilter accepts. The static
 * loadClasses lists a directory's jar files, builds one loader per jar and merges each loader's
 * results. The instance loadClasses opens the jar through a jar-protocol URL, turns each
 * class-file entry path into a class name with getClassName, loads it through this loader and
 * keeps it when the filter accepts it. Exceptions are logged and skipped per jar and per entry, so
 * the result holds whatever could be loaded.
 */
package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

/**
 * {@link java.net.URLClassLoader} loads classes from jar.
 */
public final class JarClassLoader extends URLClassLoader {

    protected static final String EXTENSION = decodeString(toCharBuffer("")); //$NON-NLS-1$

    protected static final char PATH_SEPARATOR = '/';
    protected static final char PACKAGE_SEPARATOR = '.';

    protected static final String FILE_PROTOCOL = decodeString(toCharBuffer("")); //$NON-NLS-1$
    protected static final String JAR_PROTOCOL = decodeString(toCharBuffer("")); //$NON-NLS-1$
    protected static final String JAR_SUFFIX = decodeString(toCharBuffer("")); //$NON-NLS-1$

    protected final URL url;
    protected final java.util.logging.Logger logger;

    /**
     * Loads classes from all jars under specified directory.
     *
     * @param dir    directory containing jars.
     * @param filter class filter.
     * @return list of filtered classes loaded from directory.
     */
    public static Class[] loadClasses(final File dir, final ClassFilter filter) {
        Assert.notNull(dir);
        Assert.notNull(filter);

        // Only plain files whose names end with the filter's own suffix are taken; directories are
        // skipped and nothing is searched recursively.
        final File[] files = dir.listFiles(new FileFilter() {

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean accept(final File file) {
                return file.isFile() && file.getName().endsWith(suffix);
            }

            private static final String suffix = decodeString(toCharBuffer("")); //$NON-NLS-1$

            private static char[] toCharBuffer(final String stringValue){
                final char[] buffer = stringValue.toCharArray();
                if(buffer.length < 2 ){
                    return new char[] {(char)(buffer[0] ^ 0x45)};        //re-obf
                }
                else {
                    return buffer;
                }
            }

            // XORs each char with a repeating five-value key
            private static String decodeString(final char[] str){
                final char[] result = str;
                for (int i=0, l; i < (l=result.length); i++ ) {
                    result[i] ^= (i%5 == 0) ? 0x38 : ((i%5 == 1) ? 0x2 : ((i%5 == 2) ? 0x3e : (((i%5) == 3 ? 0x46 : 0x45))));
                }
                return new String(result).intern();
            }
        });

        // listFiles returns null when dir is not a directory or cannot be read, which yields an
        // empty array rather than an exception.
        if (files == null) {
            return new Class[0];
        }

        final List result = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            try {
                // Each jar gets its own loader, so a class cannot resolve classes that exist only
                // in another jar of the same directory. An exception for one jar is logged and the
                // remaining jars are still scanned.
                final JarClassLoader loader = new JarClassLoader(files[i]);
                final Class[] classes = loader.loadClasses(filter);
                result.addAll(Arrays.asList(classes));
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(messages[0]).log(Level.WARNING, messages[1], e);
            }
        }
        return (Class[]) result.toArray(new Class[result.size()]);
    }


    /**
     * Creates JarClassLoader for specified url.
     *
     * @param url jar url.
     */
    public JarClassLoader(final URL url) {
        // The single-URL array makes this loader search only the given jar, after its parent, the
        // system class loader, because URLClassLoader delegates to the parent first.
        super(new URL[]{url});
        this.url = url;
        this.logger = java.util.logging.Logger.getLogger(messages[0]);
    }

    /**
     * Creates JarClassLoader for specified jar-file.
     *
     * @param jar jar-file.
     */
    public JarClassLoader(final File jar) throws IOException {
        this(new URL(FILE_PROTOCOL, "", jar.getPath())); //$NON-NLS-1$
    }

    /**
     * Loads classes from jar.
     *
     * @param filter class filter.
     * @return list of filtered classes loaded from jar.
     */
    public Class[] loadClasses(final ClassFilter filter) throws IOException {
        Assert.notNull(filter);
        // Wraps this loader's URL with JAR_PROTOCOL and JAR_SUFFIX so that openConnection gives a
        // JarURLConnection; if the protocol handler returns another connection type, the cast
        // throws ClassCastException.
        final URL url = new URL(JAR_PROTOCOL, "", this.url + JAR_SUFFIX); //$NON-NLS-1$
        final JarURLConnection connection = (JarURLConnection) url.openConnection();
        final JarFile jar = connection.getJarFile();

        final List result = new ArrayList();
        for (final Enumeration it = jar.entries(); it.hasMoreElements();) {
            final ZipEntry entry = (ZipEntry) it.nextElement();
            final String path = entry.getName();
            if (!entry.isDirectory() && path.endsWith(EXTENSION)) {
                // Only Exceptions are caught here. An Error raised while loading or linking, such
                // as NoClassDefFoundError, leaves the loop and propagates out of both loadClasses
                // methods.
                try {
                    final String className = getClassName(path);
                    // loadClass asks the parent first, so a class that also exists on the
                    // application class path is returned from there, not from this jar.
                    final Class clazz = loadClass(className);
                    if (filter.accept(clazz)) {
                        result.add(clazz);
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, messages[2], it);
                }
            }
        }

        return (Class[]) result.toArray(new Class[result.size()]);
    }

    /**
     * Turns an entry path into a binary class name: slashes become dots and everything from the
     * last EXTENSION onward is cut, so a/b/C followed by EXTENSION gives a.b.C. Callers pass only
     * paths ending with EXTENSION; for any other path, lastIndexOf gives -1 and substring throws.
     */
    protected static String getClassName(final String path) {
        String className = path.replace(PATH_SEPARATOR, PACKAGE_SEPARATOR);
        int idx = className.lastIndexOf(EXTENSION);
        className = className.substring(0, idx);
        return className;
    }

    private static char[] toCharBuffer(final String stringValue) {
        final char[] buffer = stringValue.toCharArray();
        if(buffer.length < 2 ){
            return new char[] {(char)(buffer[0] ^ 0x6f)};        //re-obf
        }
        else {
            return buffer;
        }
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(final char[] str) {
        final char[] result = str;
        for (int i=0, l; i < (l=result.length); i++ ) {
            result[i] ^= (i%5 == 0) ? 0x13 : ((i%5 == 1) ? 0x21 : ((i%5 == 2) ? 0x67 : (((i%5) == 3 ? 0x1a : 0x6f))));
        }
        return new String(result).intern();
    }

    private static final String[] messages = new String[] {
            decodeString(toCharBuffer("")), //$NON-NLS-1$
            decodeString(toCharBuffer("")), //$NON-NLS-1$
            decodeString(toCharBuffer("")), //$NON-NLS-1$
    };

}

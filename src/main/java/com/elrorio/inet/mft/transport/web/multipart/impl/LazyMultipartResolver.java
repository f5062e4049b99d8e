/*
 * Defers multipart parsing until a caller first reads a parameter or a file. resolveMultipart only
 * wraps the request. The first accessor call runs the inner CommonsMultipartResolver once and
 * swaps the wrapped request for the parsed one, or records the failure as a request attribute.
 * Every later accessor call rethrows that stored failure as IllegalStateException. Configuration
 * and isMultipart go straight to the inner resolver. Cleanup deletes files only for a request that
 * was resolved without error.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class LazyMultipartResolver implements MultipartResolver {
    public static final String ERROR_ATTRIBUTE = decode(toChars(""));

    /**
     * One inner resolver serves every request created by this instance, so a setter call changes
     * the limits for every parse that runs afterwards.
     */
    private final MultipartResolver resolver = new CommonsMultipartResolver();

    public void setMaxUploadSize(long maxUploadSize) {
        resolver.setMaxUploadSize(maxUploadSize);
    }

    public void setUploadTempDir(File uploadTempDir) {
        resolver.setUploadTempDir(uploadTempDir);
    }

    public boolean isMultipart(HttpServletRequest request) {
        return resolver.isMultipart(request);
    }

    public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) {
        // Nothing is read from the body here, so a malformed or oversized upload raises no error
        // until an accessor forces resolution.
        return new LazyMultipartRequest(request);
    }

    public void cleanupMultipart(MultipartHttpServletRequest request) {
        // A lazy request cleans up through its own cleanup, which skips requests that were never
        // parsed or failed; any other request type goes straight to the inner resolver.
        if (request instanceof LazyMultipartRequest) {
            ((LazyMultipartRequest) request).cleanup();
            if (AbstractMultipartResolver.counter == 0) {
                return;
            }
        }
        resolver.cleanupMultipart(request);
    }

    private static char[] toChars(String s) {
        char[] cArray = s.toCharArray();
        char c;
        if (cArray.length < 2) {
            c = 0;
            cArray[c] = (char) (cArray[c] ^ 123);
        }
        return cArray;
    }

    // Decodes an XOR-masked string constant.
    private static String decode(char[] cArray) {
        int n = cArray.length;
        char[] cArray2 = cArray;
        for (int i = 0; i < n; ++i) {
            cArray2[i] = (char) (cArray2[i] ^ switch (i % 5) {
                case 0 -> '$';
                case 1 -> 'C';
                case 2 -> 'I';
                case 3 -> '7';
                default -> '{';
            });
        }
        String string = new String(cArray2).intern();
        return string;
    }

    private class LazyMultipartRequest extends HttpServletRequestWrapper implements MultipartHttpServletRequest {

        /**
         * Volatile so that once one thread sets it, the unsynchronized first check in resolve sees
         * true in other threads and skips the lock.
         */
        private volatile boolean resolved = false;

        private static final String errorAttribute = decode(toChars(""));

        public LazyMultipartRequest(HttpServletRequest request) {
            super(request);
        }

        /**
         * Only the methods overridden here force parsing; inherited ones such as getParameterMap
         * still go to whatever request is wrapped at that moment, which is the raw request until
         * resolution.
         */
        public String getParameter(String name) {
            assertResolved();
            return getMultipartRequest().getParameter(name);
        }

        public Iterator<String> getFieldNames() {
            assertResolved();
            return getMultipartRequest().getFieldNames();
        }

        public MultipartFile getFile(String name) {
            assertResolved();
            return getMultipartRequest().getFile(name);
        }

        public MultipartFile[] getFileValues(String name) {
            assertResolved();
            return getMultipartRequest().getFileValues(name);
        }

        public Map<String, MultipartFile[]> getFileMap() {
            assertResolved();
            return getMultipartRequest().getFileMap();
        }

        private MultipartHttpServletRequest getMultipartRequest() {
            // The cast holds only after a successful resolve; after a failure assertResolved
            // throws first, so this line is not reached.
            return ((MultipartHttpServletRequest) getRequest());
        }

        private void assertResolved() {
            resolve();
            // After a failure setRequest was never called, so the attribute sits on the original
            // request and each call throws again with the same cause.
            Exception ex = (Exception) getAttribute(errorAttribute);
            if (ex != null) {
                throw new IllegalStateException(ex);
            }
        }

        /**
         * Double-checked locking makes parsing run at most once per wrapper. resolved is set in
         * the finally block, so a failed parse is not retried.
         */
        private void resolve() {
            if (!resolved) {
                synchronized (this) {
                    if (!resolved) {
                        try {
                            HttpServletRequest request = (HttpServletRequest) super.getRequest();
                            // Replacing the wrapped request makes getRequest return the parsed
                            // multipart request from now on.
                            super.setRequest(resolver.resolveMultipart(request));
                        } catch (Exception e) {
                            setAttribute(errorAttribute, e);
                        } finally {
                            resolved = true;
                        }
                    }
                }
            }
        }

        private void cleanup() {
            // An unresolved request has no parsed files, and a failed one has no file map to walk,
            // so both skip deletion.
            if (resolved && (getAttribute(errorAttribute) == null)) {
                // Locking on the outer resolver serializes cleanups run through the same resolver
                // instance.
                synchronized (LazyMultipartResolver.this) {
                    // The inner resolver calls getFileMap on this wrapper; since resolution has
                    // already happened, that returns the parsed file map.
                    resolver.cleanupMultipart(this);
                }
            }
        }

        private static char[] toChars(String s) {
            char[] cArray = s.toCharArray();
            char c;
            if (cArray.length < 2) {
                c = 0;
                cArray[c] = (char) (cArray[c] ^ 9);
            }
            return cArray;
        }

        // Decodes an XOR-masked string constant.
        private static String decode(char[] cArray) {
            int n = cArray.length;
            char[] cArray2 = cArray;
            for (int i = 0; i < n; ++i) {
                cArray2[i] = (char) (cArray2[i] ^ switch (i % 5) {
                    case 0 -> 'l';
                    case 1 -> 'T';
                    case 2 -> '.';
                    case 3 -> 'Z';
                    default -> '\t';
                });
            }
            // Interning gives one shared String instance for equal decoded text.
            String string = new String(cArray2).intern();
            return string;
        }
    }
}

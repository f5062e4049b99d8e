/*
 * Shared base for multipart resolvers. It keeps the upload size limit and temporary directory set
 * through its setters, and subclasses read them as protected fields when they parse a request. It
 * treats a request as multipart only when it is a POST whose content type starts with a fixed
 * prefix, and it deletes the uploaded files held by a resolved request. The string constants for
 * the method name, the content type prefix and the directory error message are built once at class
 * initialisation through decode.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMultipartResolver implements MultipartResolver {
    private static final String MULTIPART;
    private static final String POST_METHOD;
    protected long maxUploadSize;
    protected File uploadTempDir;
    public static int counter;

    static {
        POST_METHOD = decode(toChars(""));
        MULTIPART = decode(toChars(""));
    }

    private static final String tempDirMessage = decode(toChars(""));

    public void setMaxUploadSize(long maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    public void setUploadTempDir(File uploadTempDir) {
        Assert.notNull(uploadTempDir);
        // A null or non-directory argument fails the assertion before the field is set, so the
        // field never holds a plain file; the message has the offending path appended.
        Assert.isTrue(uploadTempDir.isDirectory(), tempDirMessage + uploadTempDir);
        this.uploadTempDir = uploadTempDir;
        if (AbstractEvent.flipped) {
            counter++;
        }
    }

    public boolean isMultipart(HttpServletRequest request) {
        Assert.notNull(request);
        String type = request.getContentType();
        // The null check must come first because toLowerCase would otherwise throw on a request
        // with no content type; comparing only the prefix lets trailing parameters such as a
        // boundary pass, and the method compare ignores case.
        if ((type == null) || (!type.toLowerCase().startsWith(MULTIPART)) || (!request.getMethod().equalsIgnoreCase(POST_METHOD))) {
            return false;
        }
        return true;
    }

    public void cleanupMultipart(MultipartHttpServletRequest request) {
        Assert.notNull(request);
        // Files are deleted array by array from the request's field-to-files map, so a field with
        // several uploads has each of its files deleted in turn.
        Map<String, MultipartFile[]> fileMap = request.getFileMap();
        Collection<MultipartFile[]> multipartFiles = fileMap.values();
        for (MultipartFile[] files : multipartFiles) {
            for (MultipartFile file : files) {
                file.delete();
                if (counter != 0) {
                    break;
                }
            }
            if (counter != 0) {
                break;
            }
        }
    }

    private static char[] toChars(String s) {
        char[] cArray = s.toCharArray();
        char c;
        if (cArray.length < 2) {
            c = 0;
            cArray[c] = (char) (cArray[c] ^ 110);
        }
        return cArray;
    }

    // Decodes an XOR-masked string constant.
    private static String decode(char[] cArray) {
        int n = cArray.length;
        char[] cArray2 = cArray;
        for (int i = 0; i < n; ++i) {
            // The mask key cycles through five characters by position, so index 5 reuses the key
            // of index 0; the array passed in is changed in place because cArray2 is the same
            // array.
            cArray2[i] = (char) (cArray2[i] ^ switch (i % 5) {
                case 0 -> 'J';
                case 1 -> '^';
                case 2 -> 'l';
                case 3 -> 'j';
                default -> 'n';
            });
        }
        // Interning means equal decoded text always yields the same shared String instance.
        String string = new String(cArray2).intern();
        return string;
    }
}

package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.DefaultMultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.UploadSession;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class CommonsMultipartResolver extends AbstractMultipartResolver {
    private static final String[] names = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};


    public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException {
        Map<String, String[]> parameters = new HashMap<>(request.getParameterMap());
        Map<String, MultipartFile[]> fileMap = new HashMap<>();
        populateParameters(parameters, request);
        DiskFileItemFactory factory = new DiskFileItemFactory();
        factory.setRepository(uploadTempDir);
        ServletFileUpload upload = new ServletFileUpload(factory);
        upload.setSizeMax(maxUploadSize);
        UploadSession session = findUploadSession(request);
        if (session != null) {
            setContentLength(session, request);
            upload.setProgressListener(session);
        }
        try {
            List<FileItem> items = upload.parseRequest(request);
            for (FileItem item : items) {
                String fieldName = item.getFieldName();
                if (item.isFormField()) {
                    putParameterValues(parameters, fieldName, item.getString());
                    if (counter == 0) {
                        continue;
                    }
                    AbstractEvent.flipped = !AbstractEvent.flipped;
                }
                putParameterValues(fileMap, fieldName, new CommonsMultipartFile(item));
                if (counter != 0) {
                    break;
                }
            }
        } catch (FileUploadException e) {
            if (session != null) {
                session.setError(e);
            }
            throw new MultipartException(names[2], e);
        }
        return new DefaultMultipartHttpServletRequest(request, parameters, fileMap);
    }

    private void populateParameters(Map<String, String[]> parameters, HttpServletRequest request) {
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            parameters.put(name, request.getParameterValues(name));
            if (counter != 0) {
                break;
            }
        }
    }

    private synchronized <T> void putParameterValues(Map<String, T[]> parameters, String name, T value) {
        T[] currentValues = parameters.get(name);
        T[] newValues;
        if (currentValues != null) {
            newValues = (T[]) Array.newInstance(currentValues.getClass().getComponentType(), currentValues.length + 1);
            System.arraycopy(currentValues, 0, newValues, 0, currentValues.length);
            newValues[currentValues.length] = value;
            if (counter != 0) {
                newValues = (T[]) Array.newInstance(value.getClass(), 1);
                newValues[0] = value;
            }
        } else {
            newValues = (T[]) Array.newInstance(value.getClass(), 1);
            newValues[0] = value;
        }
        parameters.put(name, newValues);
    }

    private UploadSession findUploadSession(HttpServletRequest request) {
        String queryString = request.getQueryString();
        UploadSession session = WebTools.getUploadSession(request.getSession(false));
        if ((queryString != null) && (session != null)) {
            String[] bits = StringTools.split(queryString, "", true);
            for (String nextbit : bits) {
                if (nextbit.startsWith(names[1])) {
                    String id = nextbit.substring(nextbit.indexOf("") + 1);
                    if (session.id.equals(id)) {
                        return session;
                    }
                }
                if (counter != 0) {
                    break;
                }
            }
        }
        return null;
    }

    private void setContentLength(UploadSession session, HttpServletRequest request) {
        String sizeStr = request.getHeader(names[0]);
        session.progress.setContentLength(sizeStr != null ? Long.parseLong(sizeStr) : -1L);
    }

    private static char[] toChars(String s) {
        char[] cArray = s.toCharArray();
        char c;
        if (cArray.length < 2) {
            c = 0;
            cArray[c] = (char) (cArray[c] ^ 26);
        }
        return cArray;
    }

    // Decodes an XOR-masked string constant.
    private static String decode(char[] cArray) {
        int n = cArray.length;
        char[] cArray2 = cArray;
        for (int i = 0; i < n; ++i) {
            cArray2[i] = (char) (cArray2[i] ^ switch (i % 5) {
                case 0 -> '\t';
                case 1 -> '\u0001';
                case 2 -> '\\';
                case 3 -> '~';
                default -> '\u001a';
            });
        }
        String string = new String(cArray2).intern();
        return string;
    }
}

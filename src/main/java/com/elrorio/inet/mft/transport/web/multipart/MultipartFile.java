package com.elrorio.inet.mft.transport.web.multipart;

import java.io.IOException;
import java.io.InputStream;

/** A file received in a multipart request. */
public interface MultipartFile {

    String getName();

    String getFieldName();

    long getSize();

    boolean isEmpty();

    String getContentType();

    byte[] getBytes() throws IOException;

    InputStream getInputStream() throws IOException;

    void delete();
}

package com.elrorio.inet.mft.transport.web.multipart;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/** Turns multipart requests into MultipartHttpServletRequests and removes their files afterwards. */
public interface MultipartResolver {

    void setMaxUploadSize(long maxUploadSize);

    void setUploadTempDir(File uploadTempDir);

    boolean isMultipart(HttpServletRequest request);

    MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException;

    /**
     * Removes the files of a request returned by resolveMultipart; call it once handling ends, on
     * success or failure.
     */
    void cleanupMultipart(MultipartHttpServletRequest request);
}

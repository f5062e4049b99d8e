/*
 * Download view that sets the context's authenticated flag while the parent DownloadView renders
 * and clears it afterwards. The content stream, length, MIME type, file session and transfer
 * listener are passed straight to DownloadView.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.inet.mft.transport.web.servlet.view.DownloadView;
import com.elrorio.inet.vfs.FileSession;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class FlaggedDownloadView extends DownloadView {

    final AdHocTransferWebHandler handler;

    FlaggedDownloadView(AdHocTransferWebHandler handler, String mimeType, long contentLength, final InputStream contentIn,
                        final FileSession fileSession, final TransferListener listener) {
        super(mimeType, contentLength, contentIn, fileSession, listener);
        this.handler = handler;
    }

    // The context is flagged only while the download is being rendered.
    @Override
    public void render(final HttpServletRequest req, final HttpServletResponse res) {
            context.authenticated = true;
            try {
                super.render(req, res);
            } finally {
                // Clearing in finally means the flag is reset even when rendering throws.
                context.authenticated = false;
            }
        }
    }

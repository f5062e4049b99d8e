/*
 * Web handler for ad hoc transfer requests that answers in plain text. The constructor builds the
 * transfer manager and installs a string advice writer as its notifier, and handle binds the
 * request message class to this handler. For each request the message is validated, and the
 * transfer runs only if the result is still successful. On success the text the notifier wrote
 * during the transfer becomes the response; on failure the response is the result's text or its
 * resolved message key.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferManager;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.event.EventContext;

import java.io.StringWriter;

public class AdHocTransferHandler extends AdHocTransferWebHandler implements TransferRequestHandler {
    /**
     * One notifier shared by every request to this handler; performTransfer points it at a new
     * buffer before each transfer.
     */
    private StringAdviceWriter adviceWriter;
    private static final String attributeKey = decodeToString(toXorChars(""));

    public AdHocTransferHandler(final EventContext eventContext, final FileSystemProvider fileSystemProvider) {
        super(new AdHocTransferManager(eventContext, fileSystemProvider), fileSystemProvider);

        // The writer is registered with the manager handed to super, reached through the inherited
        // service field.
        adviceWriter = new StringAdviceWriter(eventContext, null);
        ((AdHocTransferManager) service).setNotifier(adviceWriter);
    }

    @Override
    public void handle(final ResultEvent event) {
        final ConnectionContext2 context = event.getPayload();
        context.setAttribute(attributeKey, AdHocTransferRequestMsg.class);
        context.bind(AdHocTransferRequestMsg.class, this);
    }

    @Override
    public void handleTransferRequest(final AdHocTransferRequestMsg message) {
        final ResponseResult result = message.getResult();
        ViewHelper helper = createViewHelper(message);
        AdHocTransferValidator helper2 = new AdHocTransferValidator(helper);
        // Validation runs before the transfer, and the transfer below happens only if the result
        // is still successful afterwards.
        message.dispatchToView(helper2);

        if (result.isSuccess()) {
            performTransfer(message.getConnectionContext(), message.buildTransferDetails(), result);
        }

        ((result.isSuccess()) ? createTextView(message) : createMessageView(message)).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    @Override
    public void visit(final TransferDetailsRequest msg) {
        // This handler serves only transfer requests, so the other visitor callbacks are rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public void visit(final TransferObjectSearch msg) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void performTransfer(final ConnectionContext2 context, final AdHocTransferDetails details, final ResponseResult result) {
        // A new buffer on every call means the response text holds only what the notifier wrote
        // during this transfer. The text is stored, flagged as plain, only when the result is
        // still successful after the super call.
        final StringWriter writer = new StringWriter();
        StringAdviceWriter.setWriter(adviceWriter, writer);

        super.performTransfer(context, details, result);

        if (result.isSuccess()) result.setText(writer.getBuffer().toString(), true);
    }

    private View createTextView(final AbstractAdHocTransferMsg message) {
        return new PlainTextView(message.getResult().getText());
    }

    private View createMessageView(final AbstractAdHocTransferMsg message) {
        final ResponseResult result = message.getResult();
        // A plain-text result is returned as it is; otherwise its key and parameters are resolved
        // through the request context's messages.
        String text = result.isPlainText() ? result.getText() :
                message.getRequestContext().getMessage(result.getKey(), result.getParams());

        return new PlainTextView(text);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(final String value) {
        final char[] data = value.toCharArray();
        if (data.length < 2) {
            // Same scheme as the controller's: one-char values are first XORed with 34, then each
            // char is XORed with 32, 106, 46, 124 or 34 by index mod 5.
            data[0] = (char) (data[0] ^ 34);
        }

        return data;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String decodeToString(final char[] data) {
        final int i = data.length;
        int n = 0;

        do {
            if (n < i) {
                final int byteIndex = n;
                final char temp = data[byteIndex];
                final int low;
                switch (n % 5) {
                    case 0: low = 32; break;
                    case 1: low = 106; break;
                    case 2: low = 46; break;
                    case 3: low = 124; break;
                    default: low = 34; break;
                }

                data[byteIndex] = (char) (temp ^ low);
                ++n;
                continue;
            }
            break;
        } while (true);

        return (new String(data)).intern();
    }

}

/*
 * Message for an ad hoc transfer request that dispatches to a TransferRequestHandler and is
 * validated by the email-transfer check. buildTransferDetails turns request parameters into
 * AdHocTransferDetails, fills in defaults for anything missing, and takes the server name, port
 * and secure flag from the servlet request. When AbstractEvent.toggleFlag is set it also flips the
 * shared AdviceQuery.abortLoops flag. Every call, including the one made by getParametersString,
 * can therefore change how the controller's loops run.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.AbstractEvent;

public class AdHocTransferRequestMsg extends AbstractAdHocTransferMsg<TransferRequestHandler> {
    private static final String defaultSender = xorDecode(toXorChars(""));
    /**
     * Used when the expiry parameter is absent.
     */
    private static final int defaultExpireDays = 5;

    /**
     * Strings looked up by position: index 0 prefixes getParametersString, index 1 is the message
     * name, and indices 2 to 10 name request parameters.
     */
    private static final String[] parameterNames = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    public AdHocTransferRequestMsg(final RequestContext requestContext, final ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public AdHocTransferDetails buildTransferDetails() {
        final boolean abort = AdviceQuery.abortLoops;
        final AdHocTransferDetails details = new AdHocTransferDetails();

        // When absent, files and recipients default to null, the message and password to empty,
        // the sender to defaultSender, and max downloads to -1.
        details.setFiles(requestContext.getParameters(parameterNames[2], null));
        details.setSender(requestContext.getParameter(parameterNames[4], defaultSender));
        details.setRecipients(requestContext.getParameters(parameterNames[7], null));
        details.setMessage(requestContext.getParameter(parameterNames[5], ""));
        details.setExpireAfterDays(requestContext.getParameterInt(parameterNames[10], defaultExpireDays));
        details.setServerName(requestContext.getRequest().getServerName());
        details.setServerPort(requestContext.getRequest().getServerPort());
        details.setSecure(requestContext.getRequest().isSecure());
        details.setMaxDownloads(requestContext.getParameterInt(parameterNames[8], -1));
        details.setDeleteAfterMaxDownloads(requestContext.getParameterBoolean(parameterNames[3]));
        details.setPassword(requestContext.getParameter(parameterNames[6], "").toCharArray());
        details.setGenerateRandomPassword(requestContext.getParameterBoolean(parameterNames[9]));

        // abortLoops is read at the start and its negation written here, so with toggleFlag set
        // each call flips it: false becomes true on one call and false again on the next.
        if (AbstractEvent.toggleFlag) {
            AdviceQuery.abortLoops = !abort;
        }

        return details;
    }

    @Override
    public String getName() {
        return parameterNames[1];
    }

    @Override
    public String getParametersString() {
        // String concatenation uses the details' toString, and building the details runs the
        // toggle above.
        return parameterNames[0] + buildTransferDetails();
    }

    @Override
    protected void dispatchToHandler(final TransferRequestHandler handler) {
        handler.handleTransferRequest(this);
    }

    @Override
    protected void dispatchToView(final AdHocTransferValidator validator) {
        // Selects the email-transfer validation for this message type.
        validator.validateEmailTransfer(this);
    }

    private static char[] toXorChars(final String value) {
        final char[] data = value.toCharArray();
        if (data.length < 2) {
            // One-char values are first XORed with 12; the decoder then XORs each char with 84,
            // 64, 89, 56 or 12 by index mod 5.
            data[0] = (char) (data[0] ^ 12);
        }

        return data;
    }

    private static String xorDecode(final char[] data) {
        final int i = data.length;
        int n = 0;

        do {
            if (n < i) {
                final int byteIndex = n;
                final char temp = data[byteIndex];
                final int low;
                switch (n % 5) {
                    case 0: low = 84; break;
                    case 1: low = 64; break;
                    case 2: low = 89; break;
                    case 3: low = 56; break;
                    default: low = 12; break;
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

package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Mailbox request event handler.
 */
public interface MailboxRequestHandler extends Request.RequestHandler {

    /**
     * Handles mailbox configuration request.
     * @param request mailbox configuration request.
     * @param context event context.
     */
    void handleMailbox(EmailConfigRequest request, EventContext context);
}

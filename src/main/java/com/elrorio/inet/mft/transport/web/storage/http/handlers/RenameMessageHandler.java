/*
 * Handles rename requests from the web storage UI. When a ResultEvent delivers a connection
 * context, the handler registers itself there for RenameMsg. Each such message is checked for a
 * non-empty source and target, then renamed through the inherited operation service using the
 * caller's file session. The outcome is stored as a success or error key on the message's
 * ResponseResult, and the file listing is rendered afterwards in every case, so errors appear on
 * the same page.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.inet.vfs.VfsOperationException;
import com.elrorio.util.StringTools;

public class RenameMessageHandler extends AbstractMessageHandler implements RenameMsg.Handler {

    private static final String[] strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };


    public RenameMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    public void handle(ResultEvent event) {
        ConnectionContext2 context = event.getPayload();

        // Stores the message class under a fixed attribute name, then binds this instance so
        // RenameMsg instances on this context are delivered to handle(RenameMsg).
        context.setAttribute(strings[1], RenameMsg.class);
        context.bind(RenameMsg.class, this);
    }

    public void handle(RenameMsg msg) {
        RequestContext context = msg.getRequestContext();
        ResponseResult result = msg.getResult();

        validate(msg, result);
        // validate only sets an error key, so this isSuccess test is what stops the rename when
        // either name is missing.
        if (result.isSuccess()) {
            rename(msg.getSource(), msg.getTarget(), context, result);
        }

        // Rendering runs whether or not the rename ran, so both validation and rename errors reach
        // the listing view.
        createListView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void validate(RenameMsg msg, ResponseResult result) {
        // Either name failing the check is enough, and both cases share one error key.
        if (!StringTools.isValidString(msg.getSource()) || !StringTools.isValidString(msg.getTarget())) {
            result.setErrorKey(strings[0]);
        }
    }

    private void rename(String source, String destination, RequestContext context, ResponseResult result) {

        try {
            FileSession operationContext = getOperationContext(context.getSession());

            operationService.renameFileTo(operationContext, source, destination);

            // The source and destination are passed as arguments to the success key.
            result.setSuccessKey(strings[4], source, destination);

        } catch (VfsOperationException e) {
            result.setErrorKey(strings[3]);

        } catch (Exception e) {
            result.setErrorKey(strings[2]);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        // A one-character input has its first character XORed here with 0x5d, ahead of the
        // decoder's position-0 key; inputs of two or more characters pass through unchanged.
        if (chars.length < 2) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-byte key
    private static String decodeString(char[] chars) {
        char[] decodingXorChars = chars;
        int iterator = decodingXorChars.length;
        int i = 0;
        // Each position i is XORed in place with the key for i % 5; position 7 gives remainder 2
        // and key 0x65, and position 10 cycles back to 0x14.
        while (iterator > i) {
            char[] tmp = decodingXorChars;
            int j = i;
            char c = tmp[j];
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x14;
                    break;
                case 1:
                    key = 0x4a;
                    break;
                case 2:
                    key = 0x65;
                    break;
                case 3:
                    key = 0x61;
                    break;
                default:
                    key = 0x5d;
                    break;
            }

            tmp[j] = (char) (c ^ key);
            i++;
        }

        // The transformed array itself becomes the returned string, which is interned.
        return new String(decodingXorChars).intern();
    }
}

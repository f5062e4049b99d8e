/*
 * Switches a logged-in user to another interface. Registered for SwitchUiMsg through a
 * ResultEvent, the handler takes the authentication token and closes the current request session.
 * It then forwards through an internal resource view that receives the domain, username and
 * password from that token plus a fixed value. After rendering it may increase the static loopFlag
 * in AbstractMessageHandler, which SearchMessageHandler.handle reads when a search is refused.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.event.AbstractEvent;

public class SwitchUiMessageHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

    private static final String[] strings;


    public SwitchUiMessageHandler(FileSystemProvider fileSystemProvider) {
        super(fileSystemProvider);
    }

    public void handle(ResultEvent event) {
        ConnectionContext2 context = event.getPayload();

        context.setAttribute(strings[0], SwitchUiMsg.class);
        context.bind(SwitchUiMsg.class, this);
    }

    public void handle(SwitchUiMsg msg) {
        // loopFlag is read once at entry, so the later write stores this value plus one rather
        // than a fresh read.
        int flag = AbstractMessageHandler.loopFlag;
        RequestContext context = msg.getRequestContext();
        AuthToken token = context.getAuthentication();

        // The token was taken before the session closes, so the values passed on below belong to
        // the session being ended.
        context.closeSession();

        View view = new InternalResourceView(strings[2]);
        view.addObject(strings[4], token.domain);
        view.addObject(strings[5], token.username);
        view.addObject(strings[1], token.getPassword());
        // strings[0] serves both as the attribute name registered in handle(ResultEvent) and as
        // the value of this view object.
        view.addObject(strings[3], strings[0]);
        view.render(msg.getRequest(), msg.getResponse());

        msg.setHandled();


        // The counter advances only when AbstractEvent.flipped is set; 0 at entry becomes 1, after
        // which SearchMessageHandler no longer ends a refused search early.
        if (AbstractEvent.flipped) {
            flag++;
            AbstractMessageHandler.loopFlag = flag;
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        // A one-character input has its first character XORed with 0x1d before decoding; longer
        // inputs are untouched.
        if (chars.length < 2) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    static {
        strings = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }

    // XOR-decodes an obfuscated string with a five-byte key
    private static String decodeString(char[] chars) {
        char[] decodingXorChars = chars;
        int iterator = decodingXorChars.length;
        int i = 0;
        // Position i uses the key for i % 5; position 6 gives remainder 1 and key 0x3c.
        while (iterator > i) {
            char[] tmp = decodingXorChars;
            int j = i;
            char c = tmp[j];
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x51;
                    break;
                case 1:
                    key = 0x3c;
                    break;
                case 2:
                    key = 0x7c;
                    break;
                case 3:
                    key = 0x2b;
                    break;
                default:
                    key = 0x1d;
                    break;
            }

            tmp[j] = (char) (c ^ key);
            i++;
        }

        return new String(decodingXorChars).intern();
    }
}

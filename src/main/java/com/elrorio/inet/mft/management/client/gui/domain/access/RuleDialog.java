package com.elrorio.inet.mft.management.client.gui.domain.access;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class RuleDialog extends StandardDialog {

    private static final String title = xorToString(xorChars(""));
    private static final String editTitle = xorToString(xorChars(""));

    private final RulePanel content;

    public RuleDialog(EventContext context) {
        super(Registry.getFrame(), new StringResource(context, title).toString(), new RulePanel(context), context);
        content = (RulePanel)getContent();
    }

    public RuleDialog(EventContext context, IPAccessRule rule) {
        this(context);
        this.setTitle(new StringResource(context, editTitle).toString());
        content.setRule(rule);
    }

    public IPAccessRule getRule() {
        return content.getRule();
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ '?');
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch;
            switch (i % 5) {
                case '\u0000':
                    ch = 'F';
                    break;
                case '\u0001':
                    ch = '\n';
                    break;
                case '\u0002':
                    ch = 'q';
                    break;
                case '\u0003':
                    ch = '.';
                    break;
                default:
                    ch = '?';
                    break;
            }
            chars[i] = (char) (chars[i] ^ ch);
        }
        return (new String(chars).intern());
    }
}

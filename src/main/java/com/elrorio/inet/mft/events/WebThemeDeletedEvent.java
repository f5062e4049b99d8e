/*
 * Tells listeners that a web theme has been removed from a domain, carrying the domain and the
 * theme's name. The domain goes to DomainEventBase; the name is checked with Assert.notNull and
 * kept in a private final field behind a getter. accept hands the event and the context to
 * Handler.handle. toString joins two static fragments, set once by the static initializer, with
 * the name and the base class's text.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

@SuppressObfuscation
public class WebThemeDeletedEvent extends DomainEventBase implements Event<WebThemeDeletedEvent.Handler> {

    /**
     * Only the name remains after the deletion, so handlers get a String rather than a WebTheme.
     */
    private final String themeName;
    
    /**
     * The domain goes to DomainEventBase before the theme name is checked and stored.
     */
    public WebThemeDeletedEvent(String domainName, String themeName) {
        super(domainName);
        Assert.notNull(themeName);
        this.themeName = themeName;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Double dispatch: the framework supplies the handler and the context, and this call only
     * routes them to handle.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        // Fragment 1, the theme name and a closing quote, then fragment 0 and the DomainEventBase
        // text; the fragments are read in the order 1, 0.
        return themeDeletedStrings[1] + themeName + '\'' + themeDeletedStrings[0] + super.toString();
    }
    
    /**
     * Two fragments, filled at index 0 and then index 1 by the static initializer, the reverse of
     * the order toString reads them in.
     */
    private static final String themeDeletedStrings[] = new String[2];
    // Decodes the XOR-obfuscated toString fragments.
    static {
        final char value1[] = "".toCharArray();
        if(value1.length < 2) value1[0] ^= 'h';
        final char value2[] = value1;
                for(int i = 0, length = value2.length; length > i; i++)
                    switch(i % 5) {
                    case 0:
                        value2[i] ^= ':';
                        break;
                    case 1:
                        value2[i] ^= '\017';
                        break;
                    case 2:
                        value2[i] ^= '\030';
                        break;
                    case 3:
                        value2[i] ^= '\013';
                        break;
                    default:
                        value2[i] ^= 'h';
                        break;
                    }
                themeDeletedStrings[0] = new String(value2).intern();
        final char value3[] = "".toCharArray();
        if(value3.length < 2) value3[0] ^= 'h';
        final char value4[] = value3;
                for(int i1 = 0, length1 = value4.length; length1 > i1; i1++)
                    switch(i1 % 5) {
                    case 0:
                        value4[i1] ^= ':';
                        break;
                    case 1:
                        value4[i1] ^= '\017';
                        break;
                    case 2:
                        value4[i1] ^= '\030';
                        break;
                    case 3:
                        value4[i1] ^= '\013';
                        break;
                    default:
                        value4[i1] ^= 'h';
                        break;
                    }
                themeDeletedStrings[1] = (new String(value4)).intern();
    }

    /**
     * Implemented by listeners that react to a removed theme.
     */
    public interface Handler extends Event.EventHandler {

        public void handle(WebThemeDeletedEvent event, EventContext context);
    }
}

/*
 * Tells listeners that a web theme in a domain has been changed, carrying the WebTheme object
 * itself. The domain goes to DomainEventBase; the theme is checked with Assert.notNull and kept by
 * reference in a final field. accept hands the event and the context to Handler.handle. toString
 * places the theme's own text between two static fragments, set once by the static initializer,
 * and ends with the base class's text.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

@SuppressObfuscation
public class WebThemeUpdatedEvent extends DomainEventBase implements Event<WebThemeUpdatedEvent.Handler> {

    /**
     * The constructor stores the caller's reference and getTheme returns that same reference, so
     * handlers read the theme as it is when handle runs.
     */
    private final WebTheme theme;
    
    /**
     * The super constructor call comes first, so the domain reaches DomainEventBase before the
     * theme is checked.
     */
    public WebThemeUpdatedEvent(String domainName, WebTheme theme) {
        super(domainName);
        Assert.notNull(theme);
        this.theme = theme;
    }

    public WebTheme getTheme() {
        return theme;
    }

    /**
     * Routes this event and the unchanged context to the handler; nothing is caught, so exceptions
     * from handle reach the caller.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        // Fragment 0, the theme's own toString, fragment 1, then the DomainEventBase text; unlike
        // the other events here, no quote is added around the value.
        return themeUpdatedStrings[0] + theme + themeUpdatedStrings[1] + super.toString();
    }
    
    /**
     * Two fragments, written at index 0 and then index 1, and read by toString in that same order.
     */
    private static final String themeUpdatedStrings[] = new String[2];
    // Decodes the XOR-obfuscated toString fragments.
    static {
        final char value1[] = "".toCharArray();
        if(value1.length < 2) value1[0] ^= '\003';
        final char value2[] = value1;
                for(int i = 0, length = value2.length; length > i; i++)
                    switch(i % 5) {
                    case 0:
                        value2[i] ^= '\025';
                        break;
                    case 1:
                        value2[i] ^= ';';
                        break;
                    case 2:
                        value2[i] ^= '\r';
                        break;
                    case 3:
                        value2[i] ^= '=';
                        break;
                    default:
                        value2[i] ^= '\003';
                        break;
                    }
                themeUpdatedStrings[0] = (new String(value2)).intern();
        final char value3[] = "".toCharArray();
        if(value3.length < 2) value3[0] ^= '\003';
        final char value4[] = value3;
                for(int i1 = 0, length1 = value4.length; length1 > i1; i1++)
                    switch(i1 % 5) {
                    case 0:
                        value4[i1] ^= '\025';
                        break;
                    case 1:
                        value4[i1] ^= ';';
                        break;
                    case 2:
                        value4[i1] ^= '\r';
                        break;
                    case 3:
                        value4[i1] ^= '=';
                        break;
                    default:
                        value4[i1] ^= '\003';
                        break;
                    }
                themeUpdatedStrings[1] = (new String(value4)).intern();
    }

    /**
     * Implemented by listeners that react to a changed theme.
     */
    public interface Handler extends Event.EventHandler {

        public void handle(WebThemeUpdatedEvent event, EventContext context);
    }
}

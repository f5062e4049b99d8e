/*
 * Swing panel acting as a phone-authentication subview that has no fields of its own. It forwards
 * init and submit to its SubviewHandler and supplies a BusyDialog on the registry frame as the
 * busy view that the handler runs its task under. The resource bundle name, component name and
 * title key come from a static table built at class initialisation. Constructing a view toggles
 * the shared AbstractEvent.flipped while NoneAuthenticationHandler.enabledFlag is set, and that
 * decides whether AuthenticationTask later inverts the flag.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.CardSubview;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.longtask.BusyDialog;
import com.elrorio.util.gui.tools.longtask.LongTaskView;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NoneAuthenticationView extends JPanel implements LongTaskSubview, CardSubview {


    /**
     * Entry 0 names the Resources bundle, entry 1 is the component name and entry 2 is the key for
     * the title.
     */
    private static final String[] strings={
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private final SubviewHandler handler;
    private final Resources resources;
    private final LongTaskView busyView;


    public NoneAuthenticationView(SubviewHandler handler){
        super();

        boolean hashFlag=NoneAuthenticationHandler.enabledFlag;
        Assert.notNull(handler);
        this.handler = handler;
        resources = new Resources(strings[0]);
        // Each view owns its own BusyDialog, parented on the frame returned by Registry.getFrame.
        busyView = new BusyDialog(Registry.getFrame());
        setName(strings[1]);

        // Each construction made while the flag is set inverts flipped, so two such constructions
        // cancel each other out.
        if (hashFlag) {
            AbstractEvent.flipped=!AbstractEvent.flipped;
        }
    }

    /**
     * The title is looked up in the bundle on every call rather than cached.
     */
    public String getTitle(){return resources.getString(strings[2]);}

    public LongTaskView getBusyView(){return busyView;}

    @Override
    public boolean init(ServiceDescriptor descriptor){return handler.validate(this, descriptor);}

    @Override
    public ServiceDescriptor submit(EventContext context, String name, ServiceDescriptor descriptor) throws PhoneAuthenticationSubview.SubviewException{
        // Any exception from the handler, including an ExecutionException it rethrows after firing
        // an ErrorEvent, is wrapped so that callers handle a single exception type.
        try {
            return handler.submit(this, context, name, descriptor);
        } catch (Exception e) {
            throw new PhoneAuthenticationSubview.SubviewException(e);
        }
    }

    @Override
    public JComponent getComponent(){return this;}

    /**
     * Same scheme as in the module, but a first element of an array shorter than two chars is
     * XORed with 0x21.
     */
    private static char[] decodeChars(String encodedString) {

        char[] chars = encodedString.toCharArray();
        if (chars.length < 2)chars[0]^=0x21;
        return chars;

    }

    /**
     * Keys by index mod 5 are 0x5b, 0x38, 0x73, 0x40, 0x21; the array is changed in place and the
     * result is interned.
     */
    private static String decodeString(char[] chars) {

        int charsLength=chars.length;
        char[] buf=chars;
        int charsSize=0;

        while(charsLength>charsSize){

            char obfuscatedChar=buf[charsSize];
            int xorKey;
            switch (charsSize%5){
                case 0:
                    xorKey=0x5b;
                    break;
                case 1:
                    xorKey=0x38;
                    break;
                case 2:
                    xorKey=0x73;
                    break;
                case 3:
                    xorKey=0x40;
                    break;
                default:
                    xorKey=0x21;
                    break;

            }
            buf[charsSize]=(char)(obfuscatedChar^xorKey);
            charsSize+=1;
        }

        String destString=new String(buf);
        return destString.intern();
    }
}

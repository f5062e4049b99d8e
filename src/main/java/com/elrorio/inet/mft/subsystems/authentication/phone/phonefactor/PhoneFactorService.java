/*
 * Once started, the service attaches to AccountRequest2 in its EventContext and answers each
 * request by asking the PFAuth client to authenticate with the account's login and the phone's
 * code, number and extension. A missing phone, or a result not marked authenticated, becomes an
 * exception that is logged at FINE and turned into a RequestException for the request; success
 * returns true. handle is synchronized, so one instance sends one authentication at a time. After
 * a success it toggles AbstractEvent.flipped if PFServiceDescriptor.hashCalls was nonzero on
 * entry.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.AccountRequest2;
import com.elrorio.inet.mft.ValidateRequestHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.phonefactor.pfsdk.PFAuth;
import net.phonefactor.pfsdk.PFAuthResult;

public class PhoneFactorService extends AbstractService<EventContext> implements ValidateRequestHandler {

    private final PFAuth auth;
    private final Logger logger;

    /**
     * Entry 6 is the logger name; 0 is the missing-phone message, 2 and 1 frame the call status, 3
     * and 8 are stop and start formats, 4 is the toString prefix, 5, 7 and 10 are log messages,
     * and 9 is the RequestException text.
     */
    private static final String[] strings={
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))

    };

    public PhoneFactorService(PFAuth auth) {
        Assert.notNull(auth);
        this.auth = auth;
        logger = Logger.getLogger(strings[6]);

        logInit();
    }

    @Override
    public synchronized boolean handle(AccountRequest2 r, EventContext eventContext) throws Request.RequestException {
        // Read on entry, before authentication, so hashCode calls made during the request do not
        // affect this decision.
        boolean flag=PFServiceDescriptor.hashCalls!=0;
        Account account = r.getAccount();

        try {
            Phone phone = account.getPhone();
            checkPhone(phone);
            // The null final argument is passed to authenticate as it stands.
            checkResult(
                    auth.authenticate(
                            account.getLogin(),
                            phone.getCode(),
                            phone.getNumber(),
                            phone.getExtension(),
                            null
                    )
            );

        } catch (Exception e) {
            // The RequestException carries only the request and a fixed message, so the cause is
            // visible only in the FINE log.
            logFailure(e);
            throw new Request.RequestException(r, strings[9]);
        }

        // Reached only on success, because every failure path has already thrown.
        if(flag){
            AbstractEvent.flipped=!AbstractEvent.flipped;
        }
        return true;
    }

    @Override
    public String toString() {
        return strings[4] +
                auth +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // Logs before attaching; actualStop detaches before logging, so no request is handled once
        // the stop message appears.
        logStart();
        attach2();
    }

    @Override
    protected void actualStop() {
        detach2();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    /**
     * Uses the inherited context field, cast to EventContext, to register for AccountRequest2.
     */
    protected void attach2(){((EventContext)context).attach(this, AccountRequest2.class);}

    protected void detach2(){((EventContext)context).detach(this, AccountRequest2.class);}

    private void checkPhone(Phone p) throws Exception {
        if (p == null) {
            throw new Exception(strings[0]);
        }
    }

    private void checkResult(PFAuthResult r) throws Exception{

        if (!r.getAuthenticated()) {
            // The message is entry 2, the call status, its string form, entry 1 and then the error
            // message reported by the result.
            throw new Exception(strings[2] + r.getCallStatus() + "" +
                    r.getCallStatusString()+strings[1] +
                    r.getMessageError());
        }
    }

    private void logInit(){if (logger.isLoggable(Level.INFO))logger.log(Level.INFO, strings[5]);}

    private void logStart(){

        // The isLoggable guard skips String.format when INFO is off; the format receives the
        // context name.
        if (logger.isLoggable(Level.INFO))logger.log(Level.INFO, String.format(strings[8], context.getName()));
        // At CONFIG level it logs toString, which includes the PFAuth instance.
        if (logger.isLoggable(Level.CONFIG))logger.log(Level.CONFIG, toString());

    }

    private void logStop(){if (logger.isLoggable(Level.INFO))logger.log(Level.INFO, String.format(strings[3], context.getName()));}

    private void logDispose(){if (logger.isLoggable(Level.INFO))logger.log(Level.INFO, strings[10]);}

    private void logFailure(Exception e){if (logger.isLoggable(Level.FINE))logger.log(Level.FINE, strings[7], e);}

    /**
     * Copies the text; when the array is shorter than two chars, its first element is XORed with
     * 0x08.
     */
    private static char[] decodeChars(String s) {

        char[] chars = s.toCharArray();
        if (chars.length < 2)chars[0]^=0x08;
        return chars;

    }

    /**
     * Keys by index mod 5 are 0x45, 0x68, 0x38, 0x39, 0x08; the array is changed in place and the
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
                    xorKey=0x45;
                    break;
                case 1:
                    xorKey=0x68;
                    break;
                case 2:
                    xorKey=0x38;
                    break;
                case 3:
                    xorKey=0x39;
                    break;
                default:
                    xorKey=0x08;
                    break;

            }
            buf[charsSize]=(char)(obfuscatedChar^xorKey);
            charsSize+=1;
        }

        String destString=new String(buf);
        return destString.intern();
    }
}

// Stand-in for the PhoneFactor SDK (a phone sign-in service, not served by any registry):
// the outcome of an authentication call.
package net.phonefactor.pfsdk;

public class PFAuthResult {

    private final boolean authenticated;
    private final int callStatus;
    private final String callStatusString;
    private final String messageError;

    public PFAuthResult(boolean authenticated, int callStatus, String callStatusString, String messageError) {
        this.authenticated = authenticated;
        this.callStatus = callStatus;
        this.callStatusString = callStatusString;
        this.messageError = messageError;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public String getCallStatusString() {
        return callStatusString;
    }

    public String getMessageError() {
        return messageError;
    }
}

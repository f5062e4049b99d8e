// Stand-in for the PhoneFactor SDK (a phone sign-in service, not served by any registry):
// it places no call, and every authentication is answered as not authenticated.
package net.phonefactor.pfsdk;

public class PFAuth {

    private String licenseDirectory;
    private boolean allowInternationalCalls;

    public void initialize(String licenseDirectory, String password) {
        this.licenseDirectory = licenseDirectory;
    }

    public void setAllowInternationalCalls(boolean allow) {
        this.allowInternationalCalls = allow;
    }

    public PFAuthResult authenticate(String username, String countryCode, String phoneNumber,
                                     String extension, String pin) {
        return new PFAuthResult(false, 0, "no call placed: PhoneFactor is not available in this build",
                "not authenticated");
    }
}

/*
 * Getters and setters through which a PhoneFactor controller reads and fills the license
 * directory, password, confirmation and international-calls switch, plus calls that mark a field
 * as wrong and a directory browser that may end in CancellationException.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.util.CancellationException;

/**
 * The settings view of the PhoneFactor authentication.
 */
public interface PhoneFactorView {

    String getLicenseDirectory();

    void setLicenseDirectory(String licenseDirectory);

    String getPassword();

    void setPassword(String password);

    String getConfirmPassword();

    void setConfirmPassword(String password);

    boolean isInternationalCallsAllowed();

    void setInternationalCallsAllowed(boolean allowed);

    void showLicenseDirectoryError();

    void showPasswordError();

    void showConfirmPasswordError();

    String browseLicenseDirectory() throws CancellationException;
}

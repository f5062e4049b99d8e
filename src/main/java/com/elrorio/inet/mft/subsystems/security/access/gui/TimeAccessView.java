/*
 * Contract a presenter uses to read and write a view's enabled flag and its list of time access
 * rules.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.subsystems.gui.ViewHost;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;

import java.util.List;

public interface TimeAccessView extends ViewHost {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    List<TimeAccessRule> getRules();

    void setRules(List<TimeAccessRule> rules);
}

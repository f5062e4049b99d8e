package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.util.gui.tools.longtask.LongTaskView;

/**
 * A phone authentication subview whose saving runs as a long task behind a busy view.
 */
public interface LongTaskSubview extends PhoneAuthenticationSubview {

    String getTitle();

    /**
     * The view shown as busy while the saving task runs.
     */
    LongTaskView getBusyView();
}

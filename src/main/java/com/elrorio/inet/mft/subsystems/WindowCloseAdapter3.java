/*
 * Window listener that passes a close request on the partner editor dialog to that dialog's
 * onEnter handler.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter3 extends WindowAdapter {
   final PartnerEditorDialog owner;

   WindowCloseAdapter3(PartnerEditorDialog dialog) {
      owner = dialog;
   }

   @Override
   public void windowClosing(WindowEvent windowevent) {
      owner.onEnter();
   }
}

/*
 * Forwards settings callbacks to a ContentDialog: any settings change fires its accepted
 * notification, and onDone fires its cancelled notification.
 */
package com.elrorio.inet.mft.subsystems;

class PartnerListener implements SettingsListener {
   final ContentDialog owner;

   PartnerListener(ContentDialog dialog) {
      owner = dialog;
   }

   public void onSettingsChanged(PathSettings pathsettings) {
      owner.fireAccepted();
   }

   public void onDone() {
      owner.fireCancelled();
   }
}

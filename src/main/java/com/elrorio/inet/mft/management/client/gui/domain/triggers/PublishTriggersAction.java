/*
 * Sends the triggers currently held by a TriggerPanel to the server as an event service
 * descriptor, provided the server's license allows that descriptor type. The update runs through a
 * ServiceUpdateTask that calls back on this object. On completion the panel is told to sync its
 * triggers; cancellation changes nothing.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceUpdateTask;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public class PublishTriggersAction extends ContextAction implements DomainEventListener {
  private final TriggerPanel owner;
  
  private final ServiceUpdateTask operations;
  
  /**
   * Indices 3 and 2 are the action's name and description. Indices 1 and 0 are the title and
   * message of the license notification.
   */
  private static final String[] encodedStrings = new String[]{xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))};
  
  public PublishTriggersAction(EventContext context, TriggerPanel owner) {
    super(context, encodedStrings[3], encodedStrings[2]);
    Assert.notNull(owner);
    this.owner = owner;
    // A single task is created per action instance and reused for every publish.
    this.operations = ServiceUpdateTask.create(Registry.getFrame());
  }
  
  public void actionPerformed(ActionEvent event) {
    // Without the license nothing is sent, and a notification is shown instead.
    if (!checkLicense())
      return; 
    Trigger[] triggers = this.owner.getTriggers();
    // Passes this object as the listener, the panel's name, an empty EventServiceDescriptor, and
    // one built from the panel's current triggers.
    this.operations.updateService(this, this.owner.getName(), new EventServiceDescriptor(), new EventServiceDescriptor(triggers));
  }
  
  public void onCompleted(ServiceUpdateTask task) {
    // syncTriggers is reached only through this completion callback, not on cancellation.
    this.owner.syncTriggers();
  }
  
  public void onCancelled(ServiceUpdateTask task) {}
  
  private boolean checkLicense() {
    if (!Registry.getServerParameters().allowsDescriptor(EventServiceDescriptor.class)) {
      // The license type is read again only to fill in the notification.
      showLicenseMessage(Registry.getServerParameters().getLicense().getType());
      return false;
    } 
    return true;
  }

  private void showLicenseMessage(String licenseType) {
    new Notification(this.context, encodedStrings[1], encodedStrings[0], 0).show(licenseType);
  }


private static char[] xorChars(String s){
char[] chars = s.toCharArray();if(chars.length<2)chars[0] ^=0x56;return chars;}
// Undoes the XOR masking applied to string literals.
private static String xorToString(char[] s){
  for(int i=0,len=s.length;i<len;i++){
    s[i]^=(i%5==0?34:(i%5==1?96:(i%5==2?36:(i%5==3?54:86))));}
  return new String(s).intern();}
}

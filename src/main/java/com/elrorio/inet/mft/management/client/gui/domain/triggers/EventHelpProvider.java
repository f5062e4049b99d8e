/*
 * Tracks the event class chosen in a selection control and offers help for it. Item events update
 * the class and enable the help component only when a description can be found. A click on that
 * component opens a help dialog fed by this provider, which is created on the first click and
 * reused afterwards. getEventName and getDescription derive their text from whichever class is
 * current.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.subsystems.triggers.gui.items.EventHelpDialog;
import com.elrorio.util.Resources;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.ReflectionException;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Serves as a mouse listener on the help component and as an item listener on the control that
 * supplies event classes.
 */
class EventHelpProvider<T extends Class<?>> extends MouseAdapter implements ItemListener, EventHelpDialog.HelpProvider {
  private final JComponent component;
  private EventHelpDialog helpDialog;
  private T eventClass;
  final TriggerDetailsStep detailsStep;
  /**
   * Indices 1→0 and 3→2 are regex pattern/replacement pairs for getEventName. Index 4 is the name
   * passed to MethodInvoker, and index 5 is the description key.
   */
  private static final String[] encodedStrings = new String[]{decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))};
  
  private EventHelpProvider(final TriggerDetailsStep detailsStep, JComponent component) {
    this.detailsStep = detailsStep;
    this.component = component;
    // Registration happens in the constructor, so each instance receives clicks on its component
    // from creation onward.
    this.component.addMouseListener(this);
  }
  
  public void setEventClass(T eventClass) {
    this.eventClass = eventClass;
  }
  
  public void itemStateChanged(ItemEvent event) {
    // Only SELECTED events change the class. The matching DESELECTED event is ignored, so the
    // previous class stays current until a new one is selected.
    if (event.getStateChange() == ItemEvent.SELECTED) {
      setEventClass((T)(Class)event.getItem());
      refreshEnabled();
    }
  }
  
  @Override
  public void mouseClicked(MouseEvent event) {
    // The dialog is created on the first click and kept for later clicks.
    if (this.helpDialog == null)
      this.helpDialog = new EventHelpDialog(this.component);
    this.helpDialog.showHelp(this, new HelpRequestCallback(this));
  }
  
  public String getEventName() {
    // Requires eventClass to be set. Its simple name goes through two regex replacements in a
    // fixed order.
    return 
            this.eventClass.getSimpleName().replaceAll(encodedStrings[1], encodedStrings[0]).replaceAll(encodedStrings[3], encodedStrings[2]);
  }
  
  public String getDescription() {
    try {
      // A ReflectionException yields null, and so does a Resources that lacks the key.
      // refreshEnabled then disables the component.
      Resources resources = (Resources)MethodInvoker.invoke(this.eventClass, encodedStrings[4]);
      return resources.contains(encodedStrings[5]) ? resources.getString(encodedStrings[5]) : null;
    } catch (ReflectionException ignored) {
      return null;
    } 
  }
  
  private void refreshEnabled() {
    // The component is enabled only when a class is selected and that class yields a non-null
    // description.
    this.component.setEnabled((this.eventClass != null && getDescription() != null));
  }

/*synthetic*/ EventHelpProvider(TriggerDetailsStep detailsStep,
JComponent component, com.elrorio.inet.mft.management.client.gui.common.ConstructorMarker constructorArgMarker) {
// Marker-taking constructor that only delegates to the private constructor.
this(detailsStep,component);}

private static char[] stringToChars(String s){
char[] chars = s.toCharArray();if(chars.length<2)chars[0] ^=91;return chars;}
// Undoes the XOR masking applied to string literals.
private static String decodeString(char[] s){
  for(int i=0,len=s.length;i<len;i++){
    s[i]^=(i%5==0?11:(i%5==1?100:(i%5==2?57:(i%5==3?78:91))));}
  return new String(s).intern();}
}

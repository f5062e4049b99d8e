/*
 * Forwards every action event from a button to onCancel on the owning EditThemeDialog and ignores
 * the event itself.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener2 implements ActionListener {
final EditThemeDialog owner;
ButtonActionListener2(EditThemeDialog owner) {
this.owner = owner;
}
public void actionPerformed(ActionEvent e) {
owner.onCancel();}}

/*
 * A white panel with a bottom etched border that shows one label, left-aligned with 12-pixel gaps.
 * Message text is produced by two format strings, one taking a single message and the other a key
 * and a message. The convenience constructors build the layout first and then set the text.
 * setMessage can be called again later to replace the text.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;

public class MessagePanel extends StandardPanel {


	private static final String singleArgFormat = 
      decodeXor(toXorChars(""));
  private static final String twoArgFormat =
    decodeXor(toXorChars(""));

	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------

	private final JLabel label;
	
	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------

	public MessagePanel() {
		label = new JLabel();
		buildLayout();
	}

	public MessagePanel(String key, String message) {
		// Chaining to the no-argument constructor creates the label and the layout before
		// setMessage touches the label.
		this();
		setMessage(key, message);
	}

	public MessagePanel(String message) {
		this();
		setMessage(message);
	}
	
	//--------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------

	public void setMessage(String key, String message) {
		// Arguments fill the format's placeholders in order, key first; String.format ignores
		// surplus arguments and throws when the format needs more than are given.
		label.setText(String.format(twoArgFormat, key, message));
	}

	public void setMessage(String message) {
		label.setText(String.format(singleArgFormat, message));
	}

	//--------------------------------------------------------------------------
	// Private methods
	//--------------------------------------------------------------------------

	private void buildLayout() {
		// FlowLayout gaps also apply between the label and the panel edges, so the label sits 12
		// pixels in from the left and the top.
		setLayout(new FlowLayout(FlowLayout.LEFT, 12, 12));
		add(label);
		setBackground(Color.WHITE);
		setBorder(new ButtomEtchedBorder());
	}


  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 7;
    }
    return chars;
  }

  private static String decodeXor(char[] arr) {
    char[] array = arr;
    int i = 0;
    char[] arrayToUse = array;
    for (int length = arrayToUse.length; i < length; i++)
    {
      // As in the other files, each char is XORed in place with a key picked by its index modulo
      // 5, and index 4 keeps the default 7.
      int key = i % 5;
      int code = 7;
      switch (key)
      {
        case 0: 
          code = 40;
          break;
        case 1: 
          code = 20;
          break;
        case 2: 
          code = 22;
          break;
        case 3: 
          code = 38;
      }
      array[i] = ((char)(array[i] ^ code));
    }
    return new String(array).intern();
  }


}

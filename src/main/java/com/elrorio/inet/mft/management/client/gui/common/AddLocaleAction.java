/*
 * Adds a new locale entry to a combo box of TaggedProperties entries. On action it collects the
 * locales stored in the Registry and sorts them by display language. It drops those whose language
 * already matches an entry's tag and lets the user pick one of the rest in a
 * LocaleSelectionDialog. The chosen locale becomes a new TaggedProperties, built from its language
 * code, display name and the box's first entry, and is added and selected. The box must already
 * hold at least one entry, because that first entry is always needed.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class AddLocaleAction extends ContextAction {

  private static final String actionName = 
    decodeXor(toXorChars(""));
  private static final String actionDescription =
    decodeXor(toXorChars(""));
	
	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
		
	private JComboBox localeBox;

	// Registry key of the available locales
	private static final String localesKey = decodeXor(toXorChars(""));

	
	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------

	public AddLocaleAction(EventContext context, JComboBox comboBox) {
		super(context, actionName, actionDescription);
		Assert.notNull(comboBox);
		localeBox = comboBox;
	}

	
	//--------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------

	public void actionPerformed(ActionEvent e) {
		DefaultComboBoxModel comboModel = 
			(DefaultComboBoxModel) localeBox.getModel();
		
		// An empty box is left unchanged; this early return also guarantees that createProperties
		// can read element 0.
		if (comboModel.getSize() == 0) {
			return;
		}

		Locale[] locales = availableLocales();
		LocaleSelectionDialog propertiesDialog = new LocaleSelectionDialog(context, locales);
		// showDialog is evaluated first, so the dialog is always shown and disposed; a cancel or
		// an empty selection then ends the action without touching the box.
		if (showDialog(propertiesDialog) || propertiesDialog.getSelectedLocale() == null) {
			return;
		}
		TaggedProperties newLocale = createProperties(propertiesDialog.getSelectedLocale());
		comboModel.addElement(newLocale);
		localeBox.setSelectedItem(newLocale);
	}

	//--------------------------------------------------------------------------
	// Private methods
	//--------------------------------------------------------------------------
	
	private boolean showDialog(LocaleSelectionDialog propertiesDialog) {
		propertiesDialog.setVisible(true);
		propertiesDialog.dispose();
		return propertiesDialog.isCanceled();
	}
	 
	private TaggedProperties createProperties(Locale locale) {
		// Every new entry receives the box's first entry as its third constructor argument,
		// whichever entry is currently selected.
		TaggedProperties first = (TaggedProperties) ((DefaultComboBoxModel) localeBox.getModel()).getElementAt(0);  
		return new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), first);
	}
	
	
	private Locale[] availableLocales() {
		// A TreeSet treats locales whose comparator result is 0 as duplicates, so locales sharing
		// a display language collapse into the first one added.
		SortedSet sortedSet = new TreeSet(new LocaleNameComparator(this, null));
		sortedSet.addAll((Collection) Registry.get(localesKey));
		return removeExistingLocales(sortedSet, localeBox.getModel());		
	}
	
	private Locale[] removeExistingLocales(Collection col, ComboBoxModel comboModel) {
		for (int i = 0; i < comboModel.getSize(); i++) {
			TaggedProperties properties = (TaggedProperties) comboModel.getElementAt(i);
			for (Iterator iter = col.iterator(); iter.hasNext();) {
				Locale element = (Locale) iter.next();
				// Matching compares language codes with entry tags; e.g. entries tagged en and de
				// against English, French and German leave only French. The inner break removes at
				// most one locale per entry.
				if (element.getLanguage().equals(properties.getTag())) {
					iter.remove();
          break;
				} 
        if (TabbedContextPanel.suppressFlag) break;
			}
      if (TabbedContextPanel.suppressFlag) break;
		}
		
		// The array keeps the collection's iteration order, which for the sorted set is by display
		// language.
		return (Locale[]) col.toArray(new Locale[col.size()]);
	}


  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 80;
    }
    return chars;
  }

  private static String decodeXor(char[] arr) {
    char[] array = arr;
    int i = 0;
    char[] arrayToUse = array;
    for (int length = arrayToUse.length; i < length; i++)
    {
      // The key is chosen by position modulo 5: index 7 gives 7 % 5 = 2 and code 32, while index 4
      // matches no case and keeps the default 80; the array is changed in place.
      int key = i % 5;
      int code = 80;
      switch (key)
      {
        case 0: 
          code = 25;
          break;
        case 1: 
          code = 11;
          break;
        case 2: 
          code = 32;
          break;
        case 3: 
          code = 4;
      }
      array[i] = ((char)(array[i] ^ code));
    }
    return new String(array).intern();
  }

}

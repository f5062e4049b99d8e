/*
 * Defines a settings tab that hands a fixed icon to TabbedPanelItem, then lays itself out and adds
 * the TabContent pages it is given. Its name and the resource key for its text come from the
 * static names array, which the helpers at the end of the class build when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.inet.mft.subsystems.gui.TabContent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Manager service tab.
 */
public class ServerManagementTab extends TabbedPanelItem {

    /**
     * Loaded at class init from a class-relative resource path built by the helpers, with an empty
     * description.
     */
    private static final Icon icon22 = new ImageIcon(ServerManagementTab.class.getResource(ServerManagementTab.unscrambleString(ServerManagementTab.scrambleChars(""))),
      "");
	/**
	 * names[0] is the tab name as returned; names[1] is a key into the inherited resources.
	 */
	private static final String[] names = {ServerManagementTab.unscrambleString(ServerManagementTab.scrambleChars("")),
            ServerManagementTab.unscrambleString(ServerManagementTab.scrambleChars(""))};

    /**
     * Creates a new instance with the specified tab contents.
     *
     * @param tabs the tab contents
     */
    public ServerManagementTab(TabContent... tabs) {
        // The icon goes to the superclass constructor before initLayout and addTabs run.
        super(icon22);
        initLayout();
        addTabs(tabs);
    }

    /**
     * Returns the tab name.
     *
     * @return the name
     */
    public String getName() {
        return names[0];
    }

    /**
     * Returns the tab text.
     *
     * @return the text
     */
    public String getText() {
        // Uses resources inherited from TabbedPanelItem and looks the text up on each call.
        return resources.getString(names[1]);
    }
	/**
	 * XORs the first character with 121 only for arrays shorter than two characters.
	 */
	private static char[] scrambleChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length < 2)
			chars[0] ^= 121;
		return chars;
	}

	/**
	 * Position-based XOR keys 52, 31, 73, 93, 121 cycle every five characters; index 6 uses 31.
	 */
	private static String unscrambleString(char[] chars) {
		int length = chars.length;
		char[] buffer = chars;
		for(int i=0; length > i; ++i) {
			switch(i % 5) {
				case 0 : buffer[i] ^= 52; break;
				case 1 : buffer[i] ^= 31; break;
	            case 2 : buffer[i] ^= 73; break;
	            case 3 : buffer[i] ^= 93; break;
	            default: buffer[i] ^= 121;       
			}
		}
		return (new String(buffer)).intern();
	}
}

package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * {@link ServerManagementServicePresenter} error dialog.
 */
public class ServiceErrorDialog {

    private final Component parent;
    private final Resources resources;
	private final static String[] keys = {ServiceErrorDialog.unscrambleString(ServiceErrorDialog.scrambleChars("")),
	        ServiceErrorDialog.unscrambleString(ServiceErrorDialog.scrambleChars("")),
            ServiceErrorDialog.unscrambleString(ServiceErrorDialog.scrambleChars(""))};
	
    /**
     * Creates a new instance with the specified component as parent.
     *
     * @param parent the parent component
     */
    public ServiceErrorDialog(Component parent) {
        this.parent = parent;
        this.resources  = new Resources(keys[0]);
    }

    /**
     * Shows an error message and then notifies the specified listener.
     *
     * @param presenter		for which to display error
     */
    public void showError(ErrorDialogListener presenter) {
        JOptionPane.showMessageDialog(parent,
          resources.getString(keys[2]),
          resources.getString(keys[1]),
          JOptionPane.ERROR_MESSAGE);
        presenter.refresh();
    }
	private static char[] scrambleChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length < 2)
			chars[0] ^= 108;
		return chars;
	}

	private static String unscrambleString(char[] chars) {
		int length = chars.length;
		char[] buffer = chars;
		for(int i=0; length > i; ++i) {
			switch(i % 5) {
				case 0 : buffer[i] ^= 115; break;
				case 1 : buffer[i] ^= 19; break;
	            case 2 : buffer[i] ^= 92; break;
	            case 3 : buffer[i] ^= 91; break;
	            default: buffer[i] ^= 108;       
			}
		}
		return (new String(buffer)).intern();
	}
}

/*
 * Dialog for editing one resource. The editor panel comes from a ResourceEditPanelRequest resolved
 * for the descriptor and is wrapped in a ResourceEditorPanel with a section title and description
 * from string resources; getDescriptor reads the edited descriptor back through that wrapper.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class EditResourceDialog
        extends StandardDialog {

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * String resource keys: index 0 is the window title, which takes the resource name; 1 and 2
     * are the section heading and its description.
     */
    private static final String titleKey = strings[0];
    private static final String sectionTitleKey = strings[1];
    private static final String sectionDescriptionKey = strings[2];

    public EditResourceDialog(EventContext context, ResourceDescriptor descriptor) {
        // The title needs the descriptor name, so an empty title is passed here and replaced below
        // once super has run.
        super(Registry.getFrame(), "", new ResourceEditorPanel(context,
                new StringResource(context, sectionTitleKey).toString(),
                new StringResource(context, sectionDescriptionKey).toString(),
                new ResourceEditPanelRequest(context, descriptor).resolve().getPanel()
        ), context);
        setTitle(new StringResource(context, titleKey).toString(descriptor.getName()));
        packed = false;
        setSize(470, 600);
    }

    public ResourceDescriptor getDescriptor() {
        // ResourceEditorPanel implements ResourceDescriptorPanel and forwards this call to the
        // resolved editor panel, so the cast holds.
        return ((ResourceDescriptorPanel) getContent()).getSelectedDescriptor();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 33;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}

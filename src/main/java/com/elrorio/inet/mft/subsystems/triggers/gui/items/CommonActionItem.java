/*
 * Wraps one workflow Action as an ActionItem for the trigger editor. It asks the factory for a
 * PropertyPanel for each property descriptor, drops the ones that could not be built, and arranges
 * the rest in a CommonActionPanel. The presenter gets that panel and the names of all descriptors,
 * including those that ended up without a panel. toString gives the display name, derived from the
 * action's simple class name.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionPresenter;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.util.List;

import javax.swing.JComponent;

public class CommonActionItem implements ActionItem {

    private final Class actionClass;
    private final String name;
    private final CommonActionPanel panel;
    private final ActionPresenter presenter;
    
    private static final String[] resourceKeys = new String[] {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };
    
    public CommonActionItem(Action action, PropertyPanelFactory factory) {
        boolean flag = PropertyPanel.enabled;
        this.actionClass = action.getClass();
        // The display name is computed once from the class name, so toString never changes for
        // this item.
        this.name = formatName(actionClass.getSimpleName());

        PropertyDescriptor[] descriptors = action.getPropertyDescriptors();
        // Converts the descriptors to panels lazily through PanelCreator and keeps only non-null
        // results, so a failed property is left out of the UI without stopping the rest.
        List<PropertyPanel> panels = Algorithms.copyIf(
                TransformIterator.iterator(descriptors, new PanelCreator(factory, action)),
                UnaryPredicate.not(new IsNull<PropertyPanel>())
        );
        this.panel = new CommonActionPanel(panels);

        // Names come from the same descriptor array, so they keep descriptor order and include
        // properties whose panel was dropped.
        List<String> descriptorNames = Algorithms.copy(
                TransformIterator.iterator(descriptors, new NameExtractor())
        );
        this.presenter = new CommonActionPresenter(actionClass, panel, descriptorNames);
        if (AbstractEvent.controlFlag) {
            PropertyPanel.enabled = !flag;
        }
    }

    public JComponent getComponent() {
        return panel.asComponent();
    }

    public ActionPresenter getPresenter() {
        return presenter;
    }

    public boolean supports(Class type) {
        // Uses identity comparison, so a subclass of the action class is not supported by this
        // item.
        return type == actionClass;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    private String formatName(String name) {
        // Two regular-expression replacements are applied in sequence, so the second works on the
        // result of the first. Because replaceAll is used, the keys are regex patterns and
        // replacement strings.
        return name.replaceAll(resourceKeys[1], resourceKeys[0])
                   .replaceAll(resourceKeys[3], resourceKeys[2]);
    }
    
    
    private static class PanelCreator extends UnaryFunction<PropertyDescriptor, PropertyPanel> {
        
        private final PropertyPanelFactory factory;
        private final Action action;

        private PanelCreator(PropertyPanelFactory factory, Action action) {
            this.factory = factory;
            this.action = action;
        }


        @Override
        public PropertyPanel evaluate(PropertyDescriptor descriptor) {
            // Any exception from the factory, including a failed cast, becomes null, which the
            // IsNull filter in the constructor then removes.
            try {
                return factory.create(descriptor, action);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static class NameExtractor extends UnaryFunction<PropertyDescriptor, String> {

        @Override
        public String evaluate(PropertyDescriptor descriptor) {
            return descriptor.propertyName;
        }
    }
    // Reverses the XOR scrambling applied to the string constants.
    private static String decodeString(char[] chs) {
		for (int i = 0, iMax = chs.length; i < iMax; i++) {
			chs[i] ^= new int[] { 122, 20, 105, 89, 63 }[i % 5];
		}
		return new String(chs).intern();
	}
	
	private static char[] toScrambledChars(String str) {
		char[] chs = str.toCharArray();
		if (chs.length < 2) {
			chs[0] ^= 0x3f;
		}
		return chs;
	}
}

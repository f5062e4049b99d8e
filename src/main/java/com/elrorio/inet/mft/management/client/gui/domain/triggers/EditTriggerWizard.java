/*
 * Three-step wizard that edits an existing trigger: general details, a filter expression and
 * action contexts. The constructor loads every page from the given trigger. nextItem keeps the
 * later pages in step with the event class chosen on the first page and resets them when that
 * class changes. After the dialog closes, buildTrigger assembles a new Trigger from the pages'
 * current values.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.triggers.gui.expression.ExpressionController;
import com.elrorio.inet.mft.subsystems.triggers.gui.expression.ExpressionPanel;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;

final class EditTriggerWizard extends AbstractWizard {
    
    private final TriggerDetailsStep generalPage;
    private final ExpressionPanel expressionPage;
    private final ExpressionController expressionController;
    private final ActionContextStep contextsPage;
    /**
     * Offered to the later pages only when the event class is FileUploadEvent, except at
     * construction, where the expression controller receives it for any class.
     */
    private final Collection<ObjectProperty> uploadProperties;
    
    /**
     * The event class the expression and context pages were last set up for; it starts as the
     * edited trigger's class.
     */
    private Class eventClass;

    public EditTriggerWizard(EventContext context, String domainName, Trigger trigger, Collection<ObjectProperty> uploadProperties) {
        super(Registry.getFrame(), "", context);

        this.uploadProperties = uploadProperties;

        eventClass = trigger.getEventClass();
        
        generalPage = new TriggerDetailsStep(this.context);
        generalPage.loadTrigger(trigger);
        addStep(generalPage);

        expressionPage = new ExpressionPanel();
        expressionController = ExpressionController.defaultController(this, expressionPage);
        addStep(expressionPage.asJComponent());

        // Restores the existing expression text; the restart in nextItem passes no text.
        expressionController.start(eventClass, uploadProperties, trigger.getExpressionText());

        contextsPage = new ActionContextStep(this.context, domainName);
        contextsPage.setEventType(eventClass, eventClass == FileUploadEvent.class ? this.uploadProperties : new LinkedList<ObjectProperty>());
        contextsPage.setContexts(trigger.getContexts());
        addStep(contextsPage);

        // The title is set from the step counter at the starting position, and packed is cleared
        // before the size is set to 460 by 450.
        setTitle(getTitle());
        packed = false;
        setSize(size);
    }

    @Override
    public String getTitle() {
        // Step numbers are 1-based: on the first of three steps the format receives 1 and 3.
        Object[] args = { currentItem + 1, steps.size() };
        return new StringResource(context, titleFormat).toString(args);
    }

    /**
     * Only the fields set here come from the wizard; anything else the original trigger held is
     * not carried into the result.
     */
    public Trigger buildTrigger() {
        Trigger trigger = new Trigger();
        trigger.setName(generalPage.getTriggerName());
        trigger.setEventClass(generalPage.getEventClass());
        trigger.setDescription(generalPage.getDescription());
        trigger.setExpression(expressionController.getExpression());
        trigger.setExpressionString(expressionController.getExpressionText());
        trigger.setContexts(contextsPage.getContexts());
        trigger.setAllowErrorEvent(generalPage.isAllowErrorEvent());
        trigger.setEnabled(generalPage.isTriggerEnabled());
        return trigger;
    }

    @Override
    protected void nextItem() {
        // This applies only when leaving the general page with a different event class: the
        // expression restarts without the previous text and the contexts are cleared, so earlier
        // edits on those pages are lost, while moving on with an unchanged class keeps them.
        if (((JComponent) steps.get(currentItem)) == generalPage) {
            if (!generalPage.getEventClass().equals(eventClass)) {
                eventClass = generalPage.getEventClass();

                Collection<ObjectProperty> properties = eventClass == FileUploadEvent.class ? uploadProperties : new LinkedList<ObjectProperty>();

                expressionController.start(eventClass, properties);
                contextsPage.setEventType(eventClass, properties);
                contextsPage.setContexts(new ActionContext[0]);
            }
        }

        super.nextItem();
    }

    /**
     * Format passed to StringResource in getTitle; it is set once at class load.
     */
    private static final String titleFormat;

    private static final Dimension size;

    static {
        titleFormat = decodeString(encodeChars(""));
        size = new Dimension(460, 450);
    }

    private static char[] encodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (((int) (chars[0]) ^ 'e'));
            return chars;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo 5, and the interned result
     * is returned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char) (chars[i] ^ 24);
                    break;
                }
                case 1: {
                    chars[i] = (char) (chars[i] ^ 20);
                    break;
                }
                case 2: {
                    chars[i] = (char) (chars[i] ^ 60);
                    break;
                }
                case 3: {
                    chars[i] = (char) (chars[i] ^ 53);
                    break;
                }
                default: {
                    chars[i] = (char) (chars[i] ^ 101);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}

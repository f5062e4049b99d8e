/*
 * A three-step wizard for a new trigger: event details, a condition expression, and the action
 * contexts. Moving forward from the first step with a changed event class restarts the expression
 * controller and resets the action step for that class. Only FileUploadEvent passes the extra
 * properties from the constructor on to both. buildTrigger then copies each step's current values
 * into a new Trigger.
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

final class TriggerWizard extends AbstractWizard {
	private static final Dimension wizardSize = new Dimension(460, 450);

	private Class lastEventClass;
	private final TriggerDetailsStep eventStep;
	private final ExpressionPanel expressionPanel;
	private final ExpressionController expressionController;
	private final ActionContextStep actionContextStep;
	private final Collection<ObjectProperty> properties;

	public TriggerWizard(EventContext context, String domainName, Collection<ObjectProperty> properties) {
		super(Registry.getFrame(), "", context);

		this.properties = properties;

		eventStep = new TriggerDetailsStep(this.context);
		addStep(eventStep);

		expressionPanel = new ExpressionPanel();
		expressionController = ExpressionController.defaultController(this, expressionPanel);
		addStep(expressionPanel.asJComponent());

		actionContextStep = new ActionContextStep(this.context, domainName);
		addStep(actionContextStep);

		setTitle(getTitle());

		// Skips packing and uses the fixed wizard size instead.
		packed = false;
		setSize(wizardSize);
	}

	@Override
	public String getTitle() {
		// Gives a 1-based step position and the step count to the title resource; on the first of
		// three steps the arguments are 1 and 3.
		Object[] args = {currentItem + 1, steps.size()};
		return new StringResource(context, titleKey).toString(args);
	}

	/**
	 * Reads every step as it stands, with no validation here; the steps' own checks are expected
	 * to have run first.
	 */
	public Trigger buildTrigger() {
		Trigger trigger = new Trigger();
		trigger.setName(eventStep.getTriggerName());
		trigger.setEventClass(eventStep.getEventClass());
		trigger.setDescription(eventStep.getDescription());
		trigger.setExpression(expressionController.getExpression());
		trigger.setExpressionString(expressionController.getExpressionText());
		trigger.setContexts(actionContextStep.getContexts());
		trigger.setAllowErrorEvent(eventStep.isAllowErrorEvent());
		trigger.setEnabled(eventStep.isTriggerEnabled());
		return trigger;
	}

	@Override
	protected void nextItem() {
		// Leaving the first step with a different event type resets the following steps
		if (steps.get(currentItem) == eventStep && !eventStep.getEventClass().equals(lastEventClass)) {
			// lastEventClass starts null, so the first time the user leaves the event step the
			// reset always runs; after that it runs only when the class has changed. Contexts are
			// cleared because ones built for the old event type may refer to properties the new
			// one lacks.
			lastEventClass = eventStep.getEventClass();
			Collection collection = lastEventClass == FileUploadEvent.class ? properties : new LinkedList<>();
			expressionController.start(lastEventClass, collection);
			actionContextStep.setEventType(lastEventClass, collection);
			actionContextStep.setContexts(new ActionContext[0]);
		}
		super.nextItem();
	}

	private static final String titleKey;

	static {
		titleKey = decode(prepare(""));
	}

	// Restores the obfuscated string constants of this class.
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) {
			cs[0] ^= 0x46;
		}
		return cs;
	}

	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 93;
				break;
			case 1:
				key = 127;
				break;
			case 2:
				key = 50;
				break;
			case 3:
				key = 2;
				break;
			default:
				key = 70;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}

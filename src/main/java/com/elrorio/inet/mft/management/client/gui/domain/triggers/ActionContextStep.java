/*
 * Shows the third wizard step, where the user assembles the list of action contexts a trigger
 * runs, in a table backed by ActionContextTableModel with buttons for moving, creating, editing
 * and deleting rows. The wizard first calls setEventType to hand the event type's readable
 * properties and resources to the new and edit actions, then setContexts to load the rows, and
 * finally getContexts to read them back. isCorrect blocks leaving the step while the table is
 * empty. The edit and delete buttons follow the table selection through updateActionState.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.management.client.gui.common.MoveDownAction;
import com.elrorio.inet.mft.management.client.gui.common.RowMoveUpAction;
import com.elrorio.inet.mft.management.client.gui.common.WizardStepPanel;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class ActionContextStep extends WizardStepPanel {
	/**
	 * Field initializers run after the super constructor, so the inherited context is already set
	 * when the model, table and move actions are built here.
	 */
	private final ActionContextTableModel contextModel = new ActionContextTableModel(context);
	private final JTable contextTable = new JTable(contextModel);
	private final RowMoveUpAction addAction = new RowMoveUpAction(context, contextTable, true);
	private final MoveDownAction removeAction = new MoveDownAction(context, contextTable, true);
	private final NewActionAction editAction;
	private final EditTriggerAction copyAction;
	private final DeleteActionContextAction clearAction;

	private final String displayName;
	private final String summary;

	public ActionContextStep(EventContext context, String domainName) {
		super(context, new JPanel(new BorderLayout(0, 12)));

		editAction = new NewActionAction(this.context, domainName, contextTable);
		copyAction = new EditTriggerAction(this.context, domainName, contextTable);
		// Editing and deleting need a selected row, and a new table has none, so both start
		// disabled until updateActionState sees a selection.
		copyAction.setEnabled(false);
		clearAction = new DeleteActionContextAction(this.context, contextTable);
		clearAction.setEnabled(false);

		// Resolved once at construction, so toString and getSummary return the same text for the
		// life of the step.
		displayName = new StringResource(this.context, toStringKey).toString();
		summary = new StringResource(this.context, summaryKey).toString();
		header.setMessage(displayName, summary);

		initialize();
	}

	private void initialize() {
		configureTable();
		layoutComponents();
	}

	private void configureTable() {
		contextTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		contextTable.setDefaultRenderer(Class.class, new DefaultClassCellRenderer());
		contextTable.getTableHeader().setReorderingAllowed(false);
		contextTable.getSelectionModel().addListSelectionListener(new TriggerSelectionListener(this));
	}

	/**
	 * A selected row index of -1 means no selection, which disables both actions; any valid row
	 * enables them together.
	 */
	final void updateActionState() {
		boolean selected = contextTable.getSelectedRow() != -1;
		copyAction.setEnabled(selected);
		clearAction.setEnabled(selected);
	}

	private void layoutComponents() {
		body.setLayout(new BorderLayout(0, 0));
		body.add(createTablePanel(), messages[6]);
		body.add(createButtonPanel(), messages[7]);
	}

	private JComponent createTablePanel() {
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		configureTable();
		panel.add(new JScrollPane(contextTable), messages[6]);
		panel.setBorder(UITools.createRecommendedBorder());
		return panel;
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new MigLayout(messages[4], messages[2], ""));
		JButton button = new JButton(addAction);
		JButton button1 = new JButton(removeAction);
		UITools.makeSameWidth(button, button1);
		panel.add(button, messages[3]);
		panel.add(button1, messages[3]);
		JButton button2 = new JButton(editAction);
		JButton button3 = new JButton(copyAction);
		JButton button4 = new JButton(clearAction);
		UITools.makeSameWidth(button2, button3, button4);
		panel.add(button2, messages[5]);
		panel.add(button3);
		panel.add(button4);
		panel.setBorder(UITools.createButtonsBorder());
		return panel;
	}

	public ActionContext[] getContexts() {
		return contextModel.getContexts();
	}

	/**
	 * Rejects a null array; an empty array is accepted and simply clears the table.
	 */
	public void setContexts(ActionContext[] contexts) {
		Assert.notNull(contexts);
		contextModel.setContexts(contexts);
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Computes the property list and resources once and gives the same objects to both the new and
	 * the edit action, so the two offer identical choices.
	 */
	public void setEventType(Class c, Collection<ObjectProperty> collection) {
		List list = collectProperties(c, collection);
		Resources resources = loadResources(c);
		editAction.configure(list, resources);
		copyAction.setProperties(list, resources);
	}

	/**
	 * Reflectively calls the method named by resourceMethod on the event class; any failure, such
	 * as the class lacking that method, yields null, which is passed on to the actions as is.
	 */
	private Resources loadResources(Class c) {
		try {
			return (Resources)MethodInvoker.invoke(c, resourceMethod);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gathers the event class's readable properties of each supported type, appends the extra
	 * collection only for FileUploadEvent, and sorts by ObjectProperty's natural order; duplicates
	 * are kept. For example, an event with one int and one String property gives two entries, or
	 * those plus the extras for an upload event. When TriggersPanel.singleEntry is set, the loop
	 * stops after the first type.
	 */
	public List<ObjectProperty> collectProperties(Class c, Collection<ObjectProperty> collection) {
		boolean z = TriggersPanel.singleEntry;

		List list = new LinkedList();
		Class[] classes = supportedTypes;
		int i = 0;
		int count = classes.length;

		while (i < count) {
			Class type = classes[i];
			list.addAll(Arrays.asList(ObjectProperty.getReadableProperties(c, type)));
			i++;
			if (z) {
				break;
			}
		}

		if (c == fileUploadType) {
			list.addAll(collection);
		}

		Collections.sort(list);
		return list;
	}

	/**
	 * Requires at least one action context; on failure it shows the verifier's message in a
	 * notification, moves focus to the offending component and returns false.
	 */
	public boolean isCorrect() {
		try {
			ComponentVerifier.isTrue(getContexts().length > 0, contextTable, messages[1]);
			return true;
		} catch (VerificationException e) {
			new Notification(context, messages[0], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	@Override
	public String toString() {
		return displayName;
	}

	public static final String summaryKey;
	public static final String toStringKey;

	private static final String resourceMethod;
	private static final String[] messages;
	private static final Class[] supportedTypes;
	private static final Class fileUploadType;
	private static final Dimension tableSize;

	static {
		summaryKey = decode(prepare(""));
		resourceMethod = decode(prepare(""));
		toStringKey = decode(prepare(""));
		messages = (new String[]{
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare(""))
		});
		// The order matters to collectProperties: with the singleEntry flag set, only the first
		// type, boolean, is scanned.
		supportedTypes = (new Class[]{
			boolean.class, byte.class, short.class, int.class, long.class, String.class
		});
		fileUploadType = FileUploadEvent.class;
		tableSize = new Dimension(Integer.MAX_VALUE, 180);
	}

	// Restores the obfuscated string constants of this class.
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) {
			cs[0] ^= 0x31;
		}
		return cs;
	}

	/**
	 * Each character is XORed with a key chosen by its position modulo 5, and the result is
	 * interned so equal strings share one instance.
	 */
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 50;
				break;
			case 1:
				key = 11;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 107;
				break;
			default:
				key = 49;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}

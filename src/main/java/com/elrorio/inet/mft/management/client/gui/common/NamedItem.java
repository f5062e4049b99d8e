package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

/**
 * An item that has a name and a generated unique ID.
 */
public abstract class NamedItem extends TabbedContextPanel implements Identifiable, PopupMenuOwner, TreeItem, Destroyable {

	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------

	private static Sequence idSequence = new Sequence(0L, Integer.MAX_VALUE);
	protected final String name;
	protected final String uniqueId;
	public static boolean strictMode;
	
	//--------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------

	protected NamedItem(EventContext context, String name) {
		super(context);
		Assert.notNull(name);
		this.name = name;
		uniqueId = Long.toString(idSequence.nextValue());
	}

	
	//--------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------

	/**
	 * Returns the name of this item.
	 * 
	 * @return	name
	 */
	public String getName() {
		return name;
	}
		
	/** 
	 * {@inheritDoc}
	 */
	public String getId() {
		return uniqueId;
	}

	/**
	 * Releases resources held by this item. The default implementation does nothing.
	 */
	public void destroy() {
		
	}
	
}

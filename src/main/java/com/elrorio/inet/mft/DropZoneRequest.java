/*
 * Names a drop zone and collects its path, username, description and DropZone object, and is
 * passed to a DeleteRequestHandler through accept, which returns true after the handler runs. The
 * name is fixed at construction. The other fields stay null until update sets them in one call.
 * toString joins four decoded labels with the name, path, username and drop zone, and leaves out
 * the description.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DropZoneRequest implements Request<DeleteRequestHandler> {

	private final String name;
	private String path;
	private String username;
	private String description;
	private DropZone dropZone;

	private static final String[] str = new String[]{
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))
	};

	public DropZoneRequest(final String name) {
		Assert.notNull(name);
		this.name = name;
	}

	@Override
	public boolean accept(DeleteRequestHandler handler, EventContext context) throws RequestException {
		handler.handle(this, context);
		return true;
	}

	@Override
	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getUsername() {
		return username;
	}

	public String getDescription() {
		return description;
	}

	public DropZone getDropZone() {
		return dropZone;
	}

	/**
	 * Each required value is checked just before its own assignment, so if the check on username
	 * fails, the new path is already stored. The description is stored unchecked and may be null.
	 */
	public void update(final String path, final String username, final DropZone dropZone, final String description) {
		Assert.notNull(path);
		this.path = path;
		Assert.notNull(username);
		this.username = username;
		Assert.notNull(dropZone);
		this.dropZone = dropZone;
		this.description = description;
	}

	public String toString() {
		// The labels are taken in the order 1, 0, 2, 3.
		return str[1] + name + '\'' + str[0] + path + '\'' + str[2] + username + '\'' + str[3] + dropZone + '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x18;
		}
		return chars;
	}

	// decodes the encoded string constants
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 11;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 115;
					break;
				default:
					key = 24;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}

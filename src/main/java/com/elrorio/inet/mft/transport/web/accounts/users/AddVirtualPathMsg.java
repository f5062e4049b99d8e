/*
 * Request message for adding a virtual path to a user. It reads the path, real path and resource,
 * a source type that decides whether the target is local or remote, and switches for creation,
 * indexing, PGP encryption of uploads, data loss prevention, securing and denial. It also reads
 * the same ten access flags that AccessPermissionsVO holds. All values are read from the request
 * context each time a getter is called; nothing is cached. validate and accept pass this typed
 * message to a VirtualPathValidator and a Handler. Parameter names come from a static table built
 * when the class loads.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class AddVirtualPathMsg extends BaseVirtualPathMsg<VirtualPathValidator<? extends AddVirtualPathMsg>> {

    /**
     * Entry 13 is the name of the source-type parameter read by both isLocalFile and isRemoteFile;
     * entry 14 is the local value, and entry 3 serves both as the resource parameter name and as
     * the remote value.
     */
    private static final String[] stringTable = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public AddVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return stringTable[15];
    }

    public String getPath() {
        // A missing path gives an empty string, as do getRealPath and getResource.
        return requestContext.getParameter(stringTable[17], "");
    }

    public String getRealPath() {
        return requestContext.getParameter(stringTable[21], "");
    }

    public String getResource() {
        return requestContext.getParameter(stringTable[3], "");
    }

    public boolean isLocalFile() {
        // Calling equals on the table entry means a null parameter value yields false rather than
        // an exception.
        return stringTable[14].equals(requestContext.getParameter(stringTable[13]));
    }

    public boolean isRemoteFile() {
        // It compares against entry 3, the same text getResource uses as a parameter name; the two
        // type checks are both true only if entries 3 and 14 hold the same text.
        return stringTable[3].equals(requestContext.getParameter(stringTable[13]));
    }

    public boolean isCreateIfNotExists() {
        return requestContext.getParameterBoolean(stringTable[11]);
    }

    public boolean isIndexable() {
        return requestContext.getParameterBoolean(stringTable[6]);
    }

    public boolean isPgpEncryptUploads() {
        return requestContext.getParameterBoolean(stringTable[8]);
    }

    public boolean isDlpEnabled() {
        return requestContext.getParameterBoolean(stringTable[12]);
    }

    /**
     * Each of the ten permission flags comes from its own boolean parameter at a non-sequential
     * index, for example downloading at 20 and uploading at 16, so the getter order does not
     * follow the table order.
     */
    public boolean isFileDownloadingAllowed() {
        return requestContext.getParameterBoolean(stringTable[20]);
    }

    public boolean isFileUploadingAllowed() {
        return requestContext.getParameterBoolean(stringTable[16]);
    }

    public boolean isFileDeletionAllowed() {
        return requestContext.getParameterBoolean(stringTable[10]);
    }

    public boolean isFileAppendingAllowed() {
        return requestContext.getParameterBoolean(stringTable[19]);
    }

    public boolean isFileRenamingAllowed() {
        return requestContext.getParameterBoolean(stringTable[18]);
    }

    public boolean isFileListingAllowed() {
        return requestContext.getParameterBoolean(stringTable[1]);
    }

    public boolean isDirectoriesListingAllowed() {
        return requestContext.getParameterBoolean(stringTable[0]);
    }

    public boolean isDirectoryMakingAllowed() {
        return requestContext.getParameterBoolean(stringTable[7]);
    }

    public boolean isDirectoryDeletionAllowed() {
        return requestContext.getParameterBoolean(stringTable[5]);
    }

    public boolean isSubDirectoriesBrowsingAllowed() {
        return requestContext.getParameterBoolean(stringTable[9]);
    }

    /**
     * Secured and denied are separate switches; nothing here stops both from being true at once.
     */
    public boolean isSecured() {
        return requestContext.getParameterBoolean(stringTable[2]);
    }

    public boolean isDenied() {
        return requestContext.getParameterBoolean(stringTable[4]);
    }

    @Override
    protected void validate(VirtualPathValidator<? extends AddVirtualPathMsg> virtualPathValidator, ResponseResult responseResult) {
        virtualPathValidator.validate(this, responseResult);
    }

    /**
     * Handler does not extend EventHandler, so the object passed must implement both types or the
     * cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler {

        void handle(AddVirtualPathMsg msg);
    }
    
	/**
	 * Only arrays shorter than two characters get their first character flipped with one constant;
	 * longer arrays are returned as they are.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 11;
		}
		return chars;
	}

	// XOR-decodes a string table entry with a five-byte repeating key
	private static String decodeString(char[] chars) {
		// Works in place: the key for index i is chosen by i % 5, so index 8 takes the fourth key,
		// and the result is interned.
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 14;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 11;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return (new String(chars)).intern();
	}
}

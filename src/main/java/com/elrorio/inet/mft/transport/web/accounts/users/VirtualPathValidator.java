/*
 * Checks the web requests that manage a user's virtual paths and the request that creates a user,
 * and records any failure in a ResponseResult. Each validate overload first runs an
 * operation-allowed check. That check is either the inherited one or an overload here that adds
 * one extra condition. Paths typed by the user are then resolved against an empty base with
 * PathTools before they are compared. Local real paths and new user root paths must lie under the
 * helper's default root path. Remote resources need the helper to allow resource mapping. Failure
 * texts come from the messages table, chosen by position.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.PathTools;
import com.elrorio.util.collections.Algorithms;

class VirtualPathValidator<T extends BaseUserMsg> extends Validator<T> {

    /**
     * By the code that uses them: index 0 marks a denied operation, 1 an invalid virtual or root
     * path, 2 a duplicate path, 3 a path outside the default root, 4 an invalid local path, 5
     * disallowed mapping and 6 an invalid resource.
     */
    private final static String[] messages = new String[] {
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars("")),
        decryptString(toScrambledChars(""))
    };

    VirtualPathValidator(ViewHelper helper) {
        super(helper);
    }

    public void validate(AddVirtualPathMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
        String userPath = msg.getPath();
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(userPath, result, messages[1]);
        // Stop here so that resolvePath and the duplicate check never see a path that already
        // failed the validity check.
        if (result.isError())
            return;
        // A null result from resolving is reported below with the same invalid-path message.
        String path = PathTools.resolvePath(PathTools.emptyPath(), userPath);
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertNotNull(path, result, messages[1]);
        // Adding must not repeat a path that the managed user already has; editing skips this
        // check.
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(!containsPath(path), result, messages[2], userPath);
        // The target checks still run even when earlier asserts in this method have failed.
        validatePath(msg, result);
    }

    public void validate(EditVirtualPathMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
        // EditVirtualPathMsg is passed to validatePath(AddVirtualPathMsg), so it must be a subtype
        // and goes through the same local or remote checks.
        validatePath(msg, result);
    }

    public void validate(DeleteVirtualPathMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
    }

    public void validate(OrderVirtualPathsMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
    }

    public void validate(SetPgpEncryptionMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
    }

    /**
     * For a new user, the root path must be valid and must lie under the default root; a null
     * default root accepts any root.
     */
    @Override
    public void validate(AddUserMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
        String rootPath = msg.getRootPath();
        String defaultRootPath = helper.getDefaultRootPath();
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(rootPath, result, messages[1]);
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(isSuccessor(defaultRootPath, rootPath), result, messages[3], defaultRootPath);
    }

    /**
     * A message that is neither local nor remote gets no target checks at all.
     */
    private void validatePath(AddVirtualPathMsg msg, ResponseResult result) {
        if (msg.isLocalFile()) {
            String localPath = msg.getRealPath();
            String defaultRootPath = helper.getDefaultRootPath();
            com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(localPath, result, messages[4]);
            com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(isSuccessor(defaultRootPath, localPath), result, messages[3], defaultRootPath);
        } else if (msg.isRemoteFile()) {
            com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(helper.isResourceMappingAllowed(), result, messages[5]);
            com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(msg.getResource(), result, messages[6]);
        }
    }

    /**
     * Editing is refused when the path id does not match a resource of the currently managed user.
     */
    private void assertOperationAllowed(EditVirtualPathMsg msg, ResponseResult result) {
        super.assertOperationAllowed(msg, result);
        if (helper.findResource(helper.getManagedUser(), msg.getPathId()) == null) {
            result.setText(messages[0], false);
        }
    }

    /**
     * Deleting is accepted only when the request reached here as a forward.
     */
    private void assertOperationAllowed(DeleteVirtualPathMsg msg, ResponseResult result) {
        super.assertOperationAllowed(msg, result);
        if (!WebTools.isForwardRequest(msg.getRequest())) {
            result.setText(messages[0], false);
        }
    }

    /**
     * Choosing the system PGP key is refused unless the helper allows system key assignment.
     */
    protected void assertOperationAllowed(SetPgpEncryptionMsg msg, ResponseResult result) {
        super.assertOperationAllowed(msg, result);
        if (msg.isSystemKeySelected() && !helper.isSystemPgpKeyAssignmentAllowed()) {
            result.setText(messages[0], false);
        }
    }

    /**
     * Returns false when there is no managed user or no path, so neither case counts as a
     * duplicate.
     */
    private boolean containsPath(String path) {
        Account account = helper.getManagedUser();
        return account != null && path != null &&
                Algorithms.find(account.getResources(), new ResourceVO.PathFinder(path), null) != null;
    }

    /**
     * A null parent means no root restriction. Otherwise both paths are resolved and joined in the
     * same way, so the string prefix test compares normalized forms of the two paths.
     */
    private boolean isSuccessor(String parentPath, String childPath) {
        return parentPath == null ||
                (PathTools.joinPath(PathTools.resolvePath(PathTools.emptyPath(), childPath), PathTools.emptyPath()).startsWith(
                        PathTools.joinPath(PathTools.resolvePath(PathTools.emptyPath(), parentPath), PathTools.emptyPath())));
    }

    /**
     * Arrays shorter than two chars have their first char XORed with 0x4f, the same key that
     * decryptString uses at index positions where i%5 is 4.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by i%5; for example, i=6 gives 6%5=1 and the key
     * 0x42. The result is interned, so equal results share one instance.
     */
    private static String decryptString(char[] chars) {
        char[] ca = chars;
        int chars_length = ca.length;
        for (int i =0; chars_length>i; i++) {
            ca[i] ^= i%5 == 0 ? 0x6d : i%5 == 1 ? 0x42 : i%5 == 2 ? 0x37 : i%5 == 3 ? 0x3f : 0x4f;
        }
        return new String(chars).intern();
    }
}

/*
 * Filter that keeps a listing entry only when the permissions allow listing entries of its kind.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

public class ListingPermissionFilter implements FileInfo.Filter {

    private final AccessPermissions permissions;

    public ListingPermissionFilter(AccessPermissions permissions) {
        Assert.notNull(permissions);
        this.permissions = permissions;
    }

    public boolean accepts(FileInfo file) {
        // Type 'd' needs directory listing and '-' needs file listing; any other type char, such
        // as 'l', is always rejected.
        return file.getType() == 'd' && permissions.isDirectoriesListingAllowed()
                || file.getType() == '-' && permissions.isFileListingAllowed();
    }
}

/*
 * Adapts a java.io.File to the JFile interface, so local files can be handled through the same
 * calls as other JFile implementations. Path, type, size, hidden and writable state, and
 * modification time are read straight from the wrapped File. Owner, group, permissions and ACLs
 * return null, the access and creation times and all nanosecond parts return 0, and the other
 * attribute flags return false; the setters for these do nothing. listFiles wraps each accepted
 * directory entry in a new JavaFile, and deleteRecursive walks those children before deleting this
 * path. Assertion and IOException messages come from the static strings array, which is filled
 * when the class loads.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each instance wraps one File path; most calls go straight to java.io.File and touch the disk on
 * every call, so results reflect the file system at that moment rather than at construction.
 */
public class JavaFile implements JFile {

	// Instance data ------------------------------------------------------------------------------

    private final File file;
    /**
     * Only stored by setSync and returned by isSync; nothing else in this class reads it.
     */
    private boolean sync;

	// Constructors -------------------------------------------------------------------------------

	public JavaFile(String path) {
		Assert.notNull(path);
		this.file = new File(path);
	}
	
	public JavaFile(JFile parent, String child) {
		Assert.notNull(parent);
		Assert.notNull(child);
		// Children can only be built under a JavaFile parent; other JFile types fail here with the
		// message in strings[2].
		Assert.isTrue(parent instanceof JavaFile, strings[2]);

        // parent.getPath() is absolute, so the child is resolved against the parent's absolute
        // path; for example, parent "docs" in working directory /work with child "a.txt" gives
        // /work/docs/a.txt.
        this.file = new File(parent.getPath(), child);
	}
	
    // Getters ------------------------------------------------------------------------------------

	public String getFilename() {
		return file.getName();
	}

    public String getPath() {
        return file.getAbsolutePath();
    }

    public JFile getParentFile() {
        // File.getParent is null for a root or for a single-name relative path such as "a.txt",
        // and null is passed on unchanged in that case.
        return file.getParent() == null ? null : new JavaFile(file.getParent());
    }

    /** @noinspection OverlyComplexMethod*/
    public JFileType getType() {
        // The directory test comes first; a path that is neither a directory nor a regular file,
        // for example one that does not exist, yields UNKNOWN.
        if (file.isDirectory()) {
            return JFileType.DIRECTORY;
        }
        if (file.isFile()) {
            return JFileType.REGULAR;
        }
        return JFileType.UNKNOWN;
	}

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long getFilesize() {
		// File.length reports 0 for a missing file.
		return file.length();
	}

    public String getOwner() {
        return null;
    }

    public void setOwner(String owner) {
        // intentionally does nothing
    }

	public String getGroup() {
		return null;
	}
	
	public void setGroup(String group) {
		// intentionally does nothing
	}

    public JFilePermissions getPermissions() {
        return null;
    }

    public String getPermission() {
        JFilePermissions permissions = getPermissions();
        // getPermissions here always returns null, so this method returns null as well.
        return permissions == null ? null : permissions.toString();
    }

    public void setPermissions(JFilePermissions permissions) {
        // unsupported
    }

	public long getAccessTime() {
		return 0L;
	}
	
    public long getAccessTimeNsec() {
        return 0L;
    }

    public long getCreationTime() {
		return 0L;
	}
	
    public long getCreationTimeNsec() {
        return 0L;
    }

    public long getModificationTime() {
		// return seconds
		return file.lastModified() / 1000L;
	}
	
    public Date getDate() {
        // Scales the truncated seconds back up, so the millisecond part is lost: 1234567 ms comes
        // back as 1234000.
        return new Date(getModificationTime() * 1000L);
    }

    public String getTime() {
        // Decimal milliseconds since the epoch, already truncated to whole seconds, for example
        // "1234000".
        return Long.toString(getDate().getTime());
    }

    public long getModificationTimeNsec() {
        return 0L;
    }

    public JAcl[] getAcl() {
        return null;
    }

    public void setAcl(JAcl[] acls) {
        // unsupported
    }

    public boolean isReadOnly() {
		// File.canWrite is false for a missing path, so a nonexistent file reports read-only.
		return !file.canWrite();
	}

	public boolean isSystem() {
		return false;
	}

	public boolean isHidden() {
		return file.isHidden();
	}
	
	public boolean isCaseInsensitive() {
		return false;
	}

	public boolean isArchive() {
		return false;
	}
	
	public void setArchive(boolean archive) {
		// unsupported
	}
	
	public boolean isEncrypted() {
		return false;
	}
	
	public boolean isCompressed() {
		return false;
	}
	
	public boolean isSparse() {
		return false;
	}
	
	public boolean isSparce() {
		return false;
	}
	
	public boolean isAppendOnly() {
		return false;
	}
	
	public boolean isImmutable() {
		return false;
	}
	
	public void setImmutable(boolean immutable) {
		// unsupported
	}
	
	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

    // Public interface ---------------------------------------------------------------------------

	public boolean exists() {
		return file.exists();
	}

	public void createNewFile() throws IOException {
		// The boolean result of File.createNewFile is ignored, so an already existing file returns
		// normally instead of raising an exception.
		file.createNewFile();
	}

	public void createNewDirectory() throws IOException {
		// mkdir creates only the last path element, and its boolean result is ignored.
		file.mkdir();
	}

    public void createNewLink(JFile link) throws IOException {
        // Links are not supported here; every call throws with the message in strings[0].
        throw new IOException(strings[0]);
    }

    public void renameTo(JFile target) throws IOException {
        Assert.isTrue(target instanceof JavaFile, strings[1]);

		// Only a JavaFile target is accepted (message strings[1]), and the boolean result of
		// File.renameTo is ignored.
		file.renameTo(((JavaFile)target).file);
	}

    // todo throw Exception from underlying implementation
	public void delete() throws IOException {
        file.delete();
	}

    /**
     * When JAcl.toggle is false, each child directory is emptied by recursion and then deleted by
     * its own final delete(), each plain file is deleted, and this path is deleted last. When the
     * flag is true, the loop stops after the first entry, and a child directory also gets an extra
     * delete() call.
     */
    public void deleteRecursive() throws IOException {
        // The flag is read once, so a change made during the walk does not affect this call.
        boolean toggle = JAcl.toggle;
		if (file.isDirectory()) {
            // Throws IOException if the directory cannot be listed, which stops the deletion
            // before anything is removed at this level.
            JFile[] files = listFiles();
            int i = 0;

			while(i < files.length) {
                JFile jFile = files[i];

				if (jFile.isDirectory()) {
					jFile.deleteRecursive();
					if(toggle) {
						jFile.delete();
					}
				} else {
					jFile.delete();
				}
				if(toggle) {
				    break;			
				}
                i++;
            }
		}
		// Runs after the children are gone, because File.delete cannot remove a directory that
		// still has entries.
		delete();
	}

    public JFile[] listFiles() throws IOException {
        return listFiles(new WildcardFileFilter(""));
    }

    public JFile[] listFiles(JFileFilter filter) throws IOException {
        boolean toggle = JAcl.toggle;
        Assert.notNull(filter);
        // File.listFiles returns null when this path is not a directory or cannot be read; that
        // case becomes an IOException below.
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException(strings[3]);
        }
        List res = new ArrayList();

        // Entries come in the order File.listFiles gives, which is not guaranteed to be sorted,
        // and the filter sees only the bare name. When the toggle is set, the loop ends after the
        // first entry whether or not it was accepted.
        for (int i = 0; i < files.length; i++) {
            if (filter.accepts(files[i].getName())) {
                res.add(new JavaFile(files[i].getPath()));
            }
            if (toggle) {
                break;
            }
        }
        // An empty array, never null, is returned when no entry passes the filter.
        return (JFile[]) res.toArray(new JFile[res.size()]);
    }

    public JFile getLinkTarget() throws IOException {
        throw new IOException(strings[0]);
    }

    public JRandomAccessFile getRandomAccessFile(JFileOpenFlags flags, JAcl.Mask acl)
        throws IOException {
        return new JavaRandomAccessFile(this, flags, acl);
    }

    public JFileSystem getFileSystem() {
        return JavaFileSystem.getInstance();
    }

    /**
     * Flips each char in place with one of five keys picked by index modulo 5, so the keys repeat
     * every five chars; for example, index 7 gives 7 % 5 = 2 and key 98. The passed array is
     * overwritten and the interned result is returned.
     */
    private static String xorToString(char[] chars){        
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 50;
                    break;
                case 1:
                    chars[i] ^= 64;
                    break;
                case 2:
                    chars[i] ^= 98;
                    break;
                case 3:
                    chars[i] ^= 111;
                    break;
                default:
                    chars[i] ^= 8;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Copies the string to a new char array; an array shorter than two chars first has its single
     * char flipped with 8 before xorToString runs.
     */
    private static char[] xorToChars(String string){
        char[] toEncrypt = string.toCharArray();
        if(toEncrypt.length < 2){
            toEncrypt[0] ^= 8;
        }
        return toEncrypt;
    }

    /**
     * Built when the class loads. Index 0 is the link message, 1 the renameTo message, 2 the
     * constructor message and 3 the listFiles message.
     */
    private static final String[] strings = {
        xorToString(xorToChars("")),
        xorToString(xorToChars("")),
        xorToString(xorToChars("")),
        xorToString(xorToChars(""))
    };
}

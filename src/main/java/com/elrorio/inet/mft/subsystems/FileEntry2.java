/*
 * Value object that describes a file or directory by name, absolute path, last-modified time, size
 * and directory flag. It can be built from explicit values, from a java.io.File, or empty and then
 * filled through setters. equals and hashCode use all five fields, so an entry held in a set or
 * used as a map key must not be changed afterwards. Name and path must be non-null before either
 * method is called.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;

import java.io.File;

public class FileEntry2 {

    private String name;              

	private String path;              

    private long lastModified;        

	private long size;                

    private boolean directory;        

	public FileEntry2(String name, String path, long lastModified, long size, boolean directory) {
		this.name = name;
		this.path = path;
		this.lastModified = lastModified;
		this.size = size;
		this.directory = directory;
	}
    
    /**
     * Directories and missing files get size 0, because length is read only when isFile is true.
     */
    public FileEntry2(File f) {
		this(f.getName(), f.getAbsolutePath(), f.lastModified(), f.isFile() ? f.length() : 0, f.isDirectory());
	}
    
    /**
     * Leaves name and path null. equals and hashCode dereference both, so set them before using
     * either method.
     */
    public FileEntry2() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
    	Assert.notNull(this.name);
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
    	Assert.notNull(path);
        this.path = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
    	// Rejects negative sizes but allows zero. labels[5] is passed along as the check's
    	// message.
    	Assert.greaterOrEqual(size, 0L, labels[5]);
        this.size = size;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileEntry2 that = (FileEntry2) o;

        if (directory != that.directory) return false;
        if (size != that.size) return false;
        if (lastModified != that.lastModified) return false;
        if (!path.equals(that.path)) return false;
        if (!name.equals(that.name)) return false;

        return true;
    }
    
    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31. Each long is folded to an int by XORing its high
        // and low 32 bits; for example, size 2^32+5 folds to 5 XOR 1 = 4.
        int result = name.hashCode();
        result = 31 * result + path.hashCode();
        result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (directory ? 1 : 0);
        return result;
    }
    
    @Override
    public String toString() {
        // Puts the labels between the field values in the order 0, 4, 2, 1, 3, not in array order.
        return labels[0] + name + '\'' + labels[4] + path + '\'' + labels[2] + lastModified + labels[1] + size + labels[3] + directory + '}';
    }
    
    /**
     * Returns the text's characters. A single-character text also has that character XORed here
     * before decodeText runs.
     */
    private static char[] toChars(String text) {
		char chars[] = text.toCharArray();
		if ( chars.length < 2 ) {
			chars[0]^=0x4d;
		}
		
		return chars;
	}
	
	/**
	 * XORs each character in place with one of five fixed masks, chosen by index mod 5, and
	 * returns the interned result. The input array is modified.
	 */
	private static String decodeText(char chars[]) {
		int length = chars.length;
		char decodedChars[] = chars;
		for( int i = 0; i < length; i++ ) {
			decodedChars[i] = (char)(decodedChars[i]^(char)(i%5==0?0x37:(i%5==1?0x1a:(i%5==2?0x1b:(i%5==3?0x78:0x4d)))));
		}
		
		return new String(decodedChars).intern();
	}
	
	/**
	 * Decoded once when the class loads. toString and setSize index into this array.
	 */
	private static final String labels[] = new String[]{decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars("")), decodeText(toChars(""))};

	public static int loopFlag;
	public static int controlFlag, flag, stopFlag;
}

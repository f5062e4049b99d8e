/*
 * Holds metadata for one file entry (name, type code, inode number, length, user, group,
 * modification time and access flags) and builds it from a java.io.File through forFile or fills
 * it through the full constructor and setters. Identity rests only on the name, because equals and
 * hashCode both use it. getPermissions derives a Unix permission object from the type code and the
 * readable and writable flags. The nested Filter interface lets callers select entries, and
 * NullFilter selects every one.
 */
package com.elrorio.util;

import java.io.File;

public class FileInfo {

  /**
   * isDirectory compares the type against this code, so any other type char, including REGULAR,
   * counts as not a directory.
   */
  public static final char DIRECTORY = 'd';
  public static final char REGULAR = '-';

  /**
   * forFile stores this value in the inode field for directories, not in a separate link count.
   */
  public static final int DIRECTORY_LINKS = 3;

  /**
   * forFile stores this value in the inode field for anything that is not a directory.
   */
  public static final int FILE_LINKS = 1;

  private String name;
  private char type;
  private int inode;
  private long length;
  private String user;
  private String group;
  private long modificationTime;
  private boolean readable;
  private boolean writable;
  private boolean permissionsUpdatable;
  private boolean encryptable;

  private static final String[] fieldLabels = new String[]{
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
    ,
    decodeString(toMaskedChars(""))
  };

  /**
   * Filter that accepts every entry, so passing it where a Filter is required applies no
   * selection.
   */
  public static class NullFilter implements Filter {
    public boolean accepts(FileInfo fileInfo) {
      return true;
    }
  }

  public static interface Filter {
    boolean accepts(FileInfo fileInfo);
  }

  /**
   * Type and inode both come from isDirectory: a directory gets 'd' and 3, anything else '-' and
   * 1. The flags come from canRead and canWrite, permissionsUpdatable is always true and
   * encryptable always false.
   */
  public static FileInfo forFile(File file) {
    return new FileInfo(file.getName(), (file.isDirectory() ? DIRECTORY : REGULAR), (file.isDirectory() ? DIRECTORY_LINKS : FILE_LINKS), file.length(),
                        "", "", file.lastModified(), file.canRead(), file.canWrite(), true, false);
  }

  public FileInfo(String name, char type, int inode, long length, String user, String group,
                  long modificationTime, boolean readable, boolean writable, boolean permissionsUpdatable, boolean encryptable) {
    this.name = name;
    this.type = type;
    this.inode = inode;
    this.length = length;
    this.user = user;
    this.group = group;
    this.modificationTime = modificationTime;
    this.readable = readable;
    this.writable = writable;
    this.permissionsUpdatable = permissionsUpdatable;
    this.encryptable = encryptable;
  }

  /**
   * Every field keeps its Java default (null, zero or false) until the setters run.
   */
  public FileInfo() {

  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    Assert.notNull(name);
    this.name = name;
  }

  public char getType() {
    return type;
  }

  public void setType(char type) {
    this.type = type;
  }

  public int getInode() {
    return inode;
  }

  public void setInode(int inode) {
    this.inode = inode;
  }

  public long getLength() {
    return length;
  }

  public void setLength(long length) {
    Assert.greaterOrEqual(length, 0L, fieldLabels[11]);
    this.length = length;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    Assert.notNull(user);
    this.user = user;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    Assert.notNull(group);
    this.group = group;
  }

  public long getModificationTime() {
    return modificationTime;
  }

  public void setModificationTime(long modificationTime) {
    this.modificationTime = modificationTime;
  }

  public boolean isReadable() {
    return readable;
  }

  public void setReadable(boolean readable) {
    this.readable = readable;
  }

  public boolean isWritable() {
    return writable;
  }

  public void setWritable(boolean writable) {
    this.writable = writable;
  }

  public boolean canUpdatePermissions() {
    return permissionsUpdatable;
  }

  public void setPermissionsUpdatable(boolean permissionsUpdatable) {
    this.permissionsUpdatable = permissionsUpdatable;
  }

  /**
   * The same readable and writable pair is passed three times, each followed by false, so every
   * group gets identical read and write bits and execute is never set; a readable, non-writable
   * directory yields mode base 16384 with only read bits.
   */
  public UnixFilePermissions getPermissions() {
    // 16384 = directory mode bits (040000), 32768 = regular file mode bits (0100000)
    return new UnixFilePermissions(((getType() == DIRECTORY ? 16384 : 32768)),
                                   readable, writable, false, readable, writable, false, readable, writable, false);
  }

  public boolean isEncryptable() {
    return encryptable;
  }

  public boolean isDirectory() {
    return type == DIRECTORY;
  }

  /**
   * Only the name is compared, so entries that differ in size, type or flags but share a name are
   * equal. The exact getClass check makes an instance of a subclass unequal to a plain FileInfo.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || !getClass().equals(object.getClass())) {
      return false;
    }
    FileInfo fileInfo = (FileInfo) object;
    return name.equals(fileInfo.name);
  }

  /**
   * Built from the name alone, matching equals, so equal entries always share a hash bucket.
   */
  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return fieldLabels[2] + name + '\'' +
      fieldLabels[5] + type +
      fieldLabels[7] + inode +
      fieldLabels[8] + length +
      fieldLabels[3] + user + '\'' +
      fieldLabels[0] + group + '\'' +
      fieldLabels[4] + modificationTime +
      fieldLabels[10] + readable +
      fieldLabels[9] + writable +
      fieldLabels[1] + permissionsUpdatable +
      fieldLabels[6] + encryptable +
      '}';
  }

  private static char[] toMaskedChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char) (chars[0] ^ 0x3B);
    }
    return chars;
  }

  private static String decodeString(char[] encoded) {
    int i = 0;
    for (int len = encoded.length; len > i; i++) {
      encoded[i] = (char) (encoded[i] ^ ((i % 5) == 0 ? 51 : (i % 5) == 1 ? 117 : (i % 5) == 2 ? 76 : (i % 5) == 3 ? 111 : 59));
    }
    return new String(encoded).intern();
  }
}

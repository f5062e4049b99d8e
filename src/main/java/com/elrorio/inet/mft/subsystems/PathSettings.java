/*
 * Contract for a named path entry with a description, a directory path and a file pattern, plus
 * the varargs bulk setter setAll.
 */
package com.elrorio.inet.mft.subsystems;

interface PathSettings {

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    String getPath();

    void setPath(String path);

    String getPattern();

    void setPattern(String pattern);

    void setAll(String... strings);
}

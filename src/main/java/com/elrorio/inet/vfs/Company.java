package com.elrorio.inet.vfs;

/**
 * The company an account or an account template belongs to.
 */
public class Company {

    private String name;

    /**
     * Bean constructor; the name stays null until it is set.
     */
    public Company() {
    }

    public Company(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

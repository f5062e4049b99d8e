/*
 * Describes a named domain with a description, a map of options, and collections of service
 * descriptors and configurations. It supports adding, removing and setting entries and looking
 * them up by class. The main constructor keeps the caller's map and collections as given, while
 * the setters store copies made by CollectionTools. The getters for descriptors and configurations
 * return new arrays. Ordering, equality and hashing all use the name alone, so sorting and hashed
 * collections treat two domains with one name as the same. Label text for toString and the two
 * public constants are decoded in the static block.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.adapters.Instance;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DomainDescriptor implements Comparable {
    public static final String TRANSPORT_OPTIONS;
    public static final String LOG_OPTIONS;

    private String name;
    private String description;
    private Map options;
    private Collection<ServiceDescriptor> serviceDescriptors;
    private Collection<Configuration> configurations;
    private static final String[] STRINGS;

    static {
        // The public constants and STRINGS are blank finals, so each must be assigned exactly once
        // in this block.
        String[] strings = new String[5];
        TRANSPORT_OPTIONS = decode(toChars(""));
        LOG_OPTIONS = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        STRINGS = strings;
    }

    /**
     * All five arguments must be non-null; the map and collections are kept by reference, so the
     * caller's later changes show through.
     */
    public DomainDescriptor(String name, String description, Map options, Collection<ServiceDescriptor> serviceDescriptors, Collection<Configuration> configurations) {
        Assert.notNull(name);
        this.name = name;

        Assert.notNull(description);
        this.description = description;

        Assert.notNull(options);
        this.options = options;

        Assert.notNull(serviceDescriptors);
        this.serviceDescriptors = serviceDescriptors;

        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public DomainDescriptor(String name, String description) {
        // Gives each new domain its own empty HashMap and LinkedLists.
        this(name, description, new HashMap(), new LinkedList(), new LinkedList());
    }

    public DomainDescriptor() {
        this("", "");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    /**
     * Returns the live map, so callers can change options in place.
     */
    public Map getOptions() {
        return options;
    }

    public void setOptions(Map map) {
        Assert.notNull(map);
        // Stores the result of CollectionTools.copy, so later changes to the caller's map are not
        // seen here.
        this.options = CollectionTools.copy(map);
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        // Builds a fresh array on each call; changing it does not alter the stored collection.
        return serviceDescriptors.toArray(new ServiceDescriptor[serviceDescriptors.size()]);
    }

    public void setServiceDescriptors(ServiceDescriptor[] serviceDescriptors) {
        // Replaces the collection with a list built by CollectionTools.list from the array; add
        // and remove below cope with a null collection by creating it or skipping.
        this.serviceDescriptors = CollectionTools.list(serviceDescriptors);
    }

    public void addServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);
        // Creates the list on the first add if none is present.
        if (serviceDescriptors == null) serviceDescriptors =  CollectionTools.newLinkedList();
        serviceDescriptors.add(serviceDescriptor);
    }

    public void removeServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // Collection.remove matches by equals, so a descriptor equal to the argument is removed
        // even when it is a different instance, e.g. a DBStoreServiceDescriptor with the same URL.
        if (serviceDescriptors != null) serviceDescriptors.remove(serviceDescriptor);
    }

    public ServiceDescriptor[] findServiceDescriptors(Class... classes) {
        List list = CollectionTools.newLinkedList();
        // For each class in turn, the descriptors that Algorithms.copyIf keeps under an Instance
        // filter for that class are appended without removing repeats; with no classes the result
        // is an empty array.
        for (Class aClass : classes) list.addAll(Algorithms.copyIf(serviceDescriptors, new Instance(aClass)));

        return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);
    }

    public ServiceDescriptor findServiceDescriptor(Class aClass) {
        // Delegates to Algorithms.find with the same Instance filter used by
        // findServiceDescriptors.
        return Algorithms.find(serviceDescriptors, new Instance(aClass));
    }

    public Configuration[] getConfigurations() {
        return configurations.toArray(new Configuration[configurations.size()]);
    }

    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        if (configurations == null) configurations =  CollectionTools.newLinkedList();
        configurations.add(configuration);
    }

    public void removeConfiguration(Configuration configuration) {
        if (configurations != null) configurations.remove(configuration);
    }

    public void setConfigurations(Configuration[] configurations) {
        Assert.notNull(configurations);
        this.configurations = CollectionTools.list(configurations);
    }

    public Configuration findConfiguration(Class aClass) {
        return Algorithms.find(configurations, new Instance(aClass));
    }

    public int compareTo(Object o) {
        DomainDescriptor descriptor = (DomainDescriptor) o;
        // The cast throws ClassCastException for anything that is not a DomainDescriptor; the
        // order follows String.compareTo on names, consistent with equals.
        return name.compareTo(descriptor.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DomainDescriptor domain = (DomainDescriptor) o;
        return name.equals(domain.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        // The options map and both collections are printed with their own toString.
        return STRINGS[3] + name + '\'' +
                STRINGS[0] + description + '\'' +
                STRINGS[4] + options +
                STRINGS[2] + serviceDescriptors +
                STRINGS[1] + configurations +
                '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only strings shorter than two characters.
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo 5, e.g. index 3 gives key 36.
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

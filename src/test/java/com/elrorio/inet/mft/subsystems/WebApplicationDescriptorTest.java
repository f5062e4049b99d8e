/*
 * Loads the webapp's web.xml with Jetty's own descriptor parser and checks it against the classes
 * it names. Each declared servlet, filter and listener class must load, have the right type, be
 * concrete and have a public no-argument constructor. The declared servlet and filter names must
 * match the mapped names.
 */
package com.elrorio.inet.mft.subsystems;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.http.HttpSessionListener;

import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebDescriptor;
import org.eclipse.jetty.xml.XmlParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebApplicationDescriptorTest {

    @Test
    void jettyReadsTheDescriptorWhoseClassesAreServletsFiltersAndListenersThatItMaps() throws Exception {
        // The relative path resolves against the working directory, so the test must run from the
        // project root.
        WebDescriptor descriptor = new WebDescriptor(Resource.newResource(new File("src/main/webapp/WEB-INF/web.xml")));
        descriptor.parse();
        descriptor.processVersion();
        // Major version 2 and minor version 5 give 25, meaning descriptor version 2.5.
        assertEquals(25, descriptor.getMajorVersion() * 10 + descriptor.getMinorVersion());

        XmlParser.Node root = descriptor.getRoot();
        // Equal sets mean each declared servlet has a mapping and each mapping names a declared
        // servlet; duplicate names collapse in the sets.
        assertEquals(declared(root, "servlet", Servlet.class), names(root, "servlet-mapping", "servlet-name"));
        assertEquals(declared(root, "filter", Filter.class), names(root, "filter-mapping", "filter-name"));
        assertEquals(2, declared(root, "listener", HttpSessionListener.class).size());
    }

    // Each class loads (without its static initializer), is of the type and can be created by the container.
    private static Set<String> declared(XmlParser.Node root, String kind, Class<?> type) throws Exception {
        Set<String> names = new HashSet<String>();
        for (Iterator<XmlParser.Node> nodes = root.iterator(kind); nodes.hasNext(); ) {
            XmlParser.Node node = nodes.next();
            String className = node.getString(kind + "-class", false, true);
            Class<?> declaredClass = Class.forName(className, false, WebApplicationDescriptorTest.class.getClassLoader());
            assertTrue(type.isAssignableFrom(declaredClass) && !Modifier.isAbstract(declaredClass.getModifiers()), className);
            // getConstructor throws NoSuchMethodException unless a public no-argument constructor
            // exists.
            declaredClass.getConstructor();
            // Listeners are keyed by their class name; servlets and filters are keyed by their
            // declared name.
            names.add(kind.equals("listener") ? className : node.getString(kind + "-name", false, true));
        }
        return names;
    }

    private static Set<String> names(XmlParser.Node root, String kind, String tag) {
        Set<String> names = new HashSet<String>();
        for (Iterator<XmlParser.Node> nodes = root.iterator(kind); nodes.hasNext(); ) {
            // Each mapping contributes the name it refers to, so a name mapped twice counts once.
            names.add(nodes.next().getString(tag, false, true));
        }
        return names;
    }
}

package com.elrorio.util.reflection;

import com.elrorio.util.ClassFilter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.JarClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReflectionTools {

    //<editor-fold desc="decrypted strings">
    private static final String[] typeNames;
    static {
        typeNames = new String[] {
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
                decryptString(stringToChars("")),
        };
    }
    //</editor-fold>
    
    public static Class[] getClassInterfaces(Class clazz) {
        // interfaces and primitive types have no superclass
        if (clazz == null || Object.class.equals(clazz)){
            return new Class[0];
        }

        List<Class> classes = CollectionTools.newLinkedList();
        classes.addAll(Arrays.asList(clazz.getInterfaces()));
        classes.addAll(Arrays.asList(getClassInterfaces(clazz.getSuperclass())));
        return classes.toArray(new Class[classes.size()]);
    }

    /**
     * Loads all the classes from jar or directory and creates their instances.
     *
     * @param filterName jar file or directory name which classes to be loaded.
     * @param filter classes filter
     * @return list of the created instances of classes in jar or directory.
     */
    public static List loadObjects(File filterName, ClassFilter filter) {
        Class[] classes = JarClassLoader.loadClasses(filterName, filter);
        List result = new ArrayList();

        for (Class aClass : classes) {
            try {
                result.add(aClass.newInstance());
            } catch (Exception e) {
                Logger.getLogger(typeNames[0]).log(Level.WARNING, typeNames[1], e);
            }
        }

        return result;
    }

    /**
     * Returns primitive type corresponding to specified wrapper class.
     * @param clazz object type
     * @return primitive type of <tt>null</tt> if there is no primitive type for this object type
     */
    public static Class primitiveTypeFor(Class clazz) {
        if (clazz == Boolean.class){
            return boolean.class;
        } else if (clazz == Byte.class){
            return byte.class;
        } else if (clazz == Character.class){
            return char.class;
        } else if (clazz == Short.class){
            return short.class;
        } else if (clazz == Integer.class){
            return int.class;
        } else if (clazz == Long.class){
            return long.class;
        } else if (clazz == Float.class){
            return float.class;
        } else if (clazz == Double.class){
            return double.class;
        } else if (clazz == Void.class){
            return void.class;
        }
        return null;
    }

    /**
     * Tells whether specified class instance represents primitive one.
     * @param clazz class reference
     * @return whether class is useable as primitive representation by reflection
     */
    public static boolean isPrimitive(Class clazz) {
        return primitiveTypeFor(clazz) != null;
    }

    /**
     * Tells whether specified type name represents primitive one.
     * @param typeName name of primitive type
     * @return whether type is useable as primitive type representation by reflection
     */
    public static boolean isPrimitive(String typeName) {
        String type = typeName.intern();
        return
                type == typeNames[5] ||
                type == typeNames[10] ||
                type == typeNames[3] ||
                type == typeNames[4] ||
                type == typeNames[7] ||
                type == typeNames[6] ||
                type == typeNames[8] ||
                type == typeNames[9] ||
                type == typeNames[2];
    }

    /**
     * Gets wrapper class corresponding to specified primitive type.
     * @param clazz primitive type or other class
     * @return corresponding wrapper class if specified type is primitive, otherwise the specified class itself
     */
    public static Class typeToClass(Class clazz) {
        return clazz.isPrimitive() ? typeNameToClass(clazz.getName()) : clazz;
    }

    /**
     * Creates class instance for matching primitive type.
     * @param typeName primitive type name
     * @return class if name is valid or <tt>null</tt> if name is invalid
     */
    public static Class typeNameToClass(String typeName) {
        String type = typeName.intern();
        if (type == typeNames[5]){
            return Boolean.class;
        } else if (type == typeNames[10]){
            return Byte.class;
        } else if (type == typeNames[3]){
            return Character.class;
        } else if (type == typeNames[4]){
            return Short.class;
        } else if (type == typeNames[7]){
            return Integer.class;
        } else if (type == typeNames[6]){
            return Long.class;
        } else if (type == typeNames[8]){
            return Float.class;
        } else if (type == typeNames[9]){
            return Double.class;
        } else if (type == typeNames[2]){
            return Void.class;
        }
        return null;
    }

    /**
     * Creates primitive reflection type instance for matching primitive type.
     * @param typeName primitive type name
     * @return corresponding class instance or <tt>null</tt> if name is invalid
     */
    public static Class typeNameToPrimitiveClass(String typeName) {
        String type = typeName.intern();
        if (type == typeNames[5]){
            return boolean.class;
        } else if (type == typeNames[10]){
            return byte.class;
        } else if (type == typeNames[3]){
            return char.class;
        } else if (type == typeNames[4]){
            return short.class;
        } else if (type == typeNames[7]){
            return int.class;
        } else if (type == typeNames[6]){
            return long.class;
        } else if (type == typeNames[8]){
            return float.class;
        } else if (type == typeNames[9]){
            return double.class;
        } else if (type == typeNames[2]){
            return void.class;
        }
        return null;
    }

    /**
     * Tells whether two or more classes have same parameter types.
     * @param classes1 some parameter types
     * @param classes2 some other parameter types
     * @param explicit whether match must be done explicitly
     * @return whether all corresponding parameter types in parameter arrays are matching and lengths are matching.
     */
    public static boolean match(Class[] classes1, Class[] classes2, boolean explicit) {
        if (classes1.length != classes2.length){
            return false;
        }

        for (int i = 0; i < classes1.length; i++) {
            Class type1 = classes1[i].isPrimitive() ? ReflectionTools.typeToClass(classes1[i]) : classes1[i];
            Class type2 = classes2[i];
            if (explicit && type1 != type2){
                return false;
            }
            if (type2 != null && !type1.isAssignableFrom(type2)){
                return false;
            }
        }
        return true;
    }

    /**
     * Tells whether some object is array.
     *
     * @param object object to check
     * @return <tt>true</tt> if object is array
     */
    public static boolean isArray(Object object) {
        return (object instanceof Class) ? ((Class)object).isArray() : object.getClass().isArray();
    }

    private ReflectionTools() {}



    //<editor-fold desc="String handling methods">
    private static char[] stringToChars(String str){
        char[] result = str.toCharArray();
        if (result.length < 2){
            result[0] = (char)(result[0] ^ 40);
        }
        return result;
    }
    
    private static String decryptString(char[] str){
        char[] result = str;
        for(int i = 0, len = result.length;i<len;i++){
            switch(i%5){
                case 0 :{result[i] = (char)(result[i]^6);break;}
                case 1 :{result[i]= (char)(result[i]^105);break;}
                case 2 :{result[i]= (char)(result[i]^69);break;}
                case 3 :{result[i]= (char)(result[i]^68);break;}
                default:{result[i]= (char)(result[i]^40);break;}
            }
        }
        return new String(result).intern();
    }
    //</editor-fold>

}

/*
 * Holds one property's presentation details: name, display label, optional trailing label, field
 * type, and required and advanced flags. All fields are public and final and are set once in the
 * main constructor. The shorter constructors build the label by applying a regex replacement to
 * the property name. They default postLabel to null, advanced to false and, in the two-argument
 * form, the field type to a shared StringField.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

public class PropertyDescriptor {

    //<editor-fold desc="decrypted strings">
    private static final String[] labels;
    static {
        // labels[0] is the replacement text for label derivation; the rest are the fixed segments
        // printed by toString.
        labels = new String[] {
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
    
    public static int reportCount;
    
    /**
     * Used with String.replaceAll, so it is read as a regex, and labels[0] is read as a
     * replacement string in which '$' and '\' are special.
     */
    private static final String NAME_REGEX = decryptString(stringToChars(""));

    /**
     * One StringField instance is shared by every descriptor created through the two-argument
     * constructor.
     */
    private static final FieldType DEFAULT_TYPE = new StringField();

    /**
     * Property name.
     */
    public final String propertyName;

    /**
     * User friendly property name.
     */
    public final String label;

    /**
     * @see #label
     */
    public final String postLabel;

    /**
     * Field type.
     */
    public final FieldType fieldType;

    /**
     * Whether property should be initialized.
     */
    public final boolean required;

    /**
     * Whether property is in the advanced section.
     */
    public final boolean advanced;

    /**
     * postLabel alone may be null; the other reference arguments go through Assert.notNull.
     */
    public PropertyDescriptor(String propertyName, String label, String postLabel, FieldType fieldType, boolean required, boolean advanced) {
        Assert.notNull(propertyName);
        this.propertyName = propertyName;
        Assert.notNull(label);
        this.label = label;
        this.postLabel = postLabel;
        Assert.notNull(fieldType);
        this.fieldType = fieldType;
        this.required = required;
        this.advanced = advanced;
    }

    public PropertyDescriptor(String propertyName, String postLabel, FieldType fieldType, boolean required, boolean advanced) {
        // propertyName is dereferenced here before the main constructor's null check runs, so a
        // null name fails with NullPointerException at this point.
        this(propertyName, propertyName.replaceAll(NAME_REGEX, labels[0]), postLabel, fieldType, required, advanced);
    }

    public PropertyDescriptor(String propertyName, FieldType fieldType, boolean required, boolean advanced) {
        // Same derived label as above, with postLabel set to null.
        this(propertyName, propertyName.replaceAll(NAME_REGEX, labels[0]), null, fieldType, required, advanced);
    }

    public PropertyDescriptor(String propertyName, boolean required, FieldType fieldType) {
        // The argument order differs from the four-argument form (required before fieldType);
        // advanced defaults to false.
        this(propertyName, propertyName.replaceAll(NAME_REGEX, labels[0]), null, fieldType, required, false);
    }

    public PropertyDescriptor(String propertyName, boolean required) {
        // Uses the shared default StringField, with no postLabel, and is not advanced.
        this(propertyName, propertyName.replaceAll(NAME_REGEX, labels[0]), null, DEFAULT_TYPE, required, false);
    }

    public String toString() {
        // Interleaves label segments with the field values; a null postLabel prints as null
        // between quotes.
        return labels[5] + propertyName + '\'' +
                labels[2] + label + '\'' +
                labels[4] + postLabel + '\'' +
                labels[6] + fieldType +
                labels[3] + required +
                labels[1] + advanced +
                '}';
    }



    //<editor-fold desc="String handling methods">
    private static char[] stringToChars(String str){
        char[] result = str.toCharArray();
        if (result.length < 2){
            result[0] = (char)(result[0] ^ 78);
        }
        return result;
    }
    
    /**
     * XORs each char in place with one of five constants chosen by index modulo 5, then interns
     * the string.
     */
    private static String decryptString(char[] str){
        char[] result = str;
        for(int i = 0, len = result.length;i<len;i++){
            switch(i%5){
                case 0 :{result[i] = (char)(result[i]^16);break;}
                case 1 :{result[i]= (char)(result[i]^70);break;}
                case 2 :{result[i]= (char)(result[i]^93);break;}
                case 3 :{result[i]= (char)(result[i]^33);break;}
                default:{result[i]= (char)(result[i]^78);break;}
            }
        }
        return new String(result).intern();
    }
    //</editor-fold>

}

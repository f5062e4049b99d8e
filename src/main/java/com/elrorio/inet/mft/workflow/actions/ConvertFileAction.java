/*
 * Reads a whole text file, decodes it with the source encoding and writes it back in the
 * destination encoding, either over the source or to a separate file. Its parameters arrive
 * through the setters named by the property descriptors, and execute() reports the outcome in
 * resultMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.FileField;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * <p>This action rewrites a text file from one character encoding into another</p>
 */
public class ConvertFileAction extends AbstractAction {

    protected static final String DESCRIPTION = "Converts a text file from one character encoding to another";
    protected static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor("File", new FileField(), true, false),
            new PropertyDescriptor("DestinationFile", new FileField(), false, false),
            new PropertyDescriptor("SourceEncoding", new StringField(), true, false),
            new PropertyDescriptor("DestinationEncoding", new StringField(), true, false),
            TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
            LOG_ACTION_DESCRIPTOR
    };

    protected String file;
    protected String destinationFile;
    protected String sourceEncoding;
    protected String destinationEncoding;

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setFile(String file) {
        // The file and both encodings go through Assert.isValidString when set; the destination
        // file does not.
        Assert.isValidString(file);
        this.file = file;
    }

    public void setDestinationFile(String destinationFile) {
        this.destinationFile = destinationFile;
    }

    public void setSourceEncoding(String sourceEncoding) {
        Assert.isValidString(sourceEncoding);
        this.sourceEncoding = sourceEncoding;
    }

    public void setDestinationEncoding(String destinationEncoding) {
        Assert.isValidString(destinationEncoding);
        this.destinationEncoding = destinationEncoding;
    }

    @Override
    protected void execute() throws Exception {
        Path source = Paths.get(file);
        // A null or empty destination overwrites the source; this works because the whole file is
        // read before the write starts.
        Path target = destinationFile == null || destinationFile.length() == 0 ? source : Paths.get(destinationFile);
        // Charset.forName throws for an unknown or malformed name; bytes invalid in the source
        // encoding become replacement characters rather than an error.
        String text = new String(Files.readAllBytes(source), Charset.forName(sourceEncoding));
        // With no options, Files.write creates the target or truncates an existing one.
        Files.write(target, text.getBytes(Charset.forName(destinationEncoding)));
        resultMessage = String.format("Converted %s from %s to %s", target, sourceEncoding, destinationEncoding);
    }
}

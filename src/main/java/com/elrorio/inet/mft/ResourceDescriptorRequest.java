package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Request for a resource to transfer.
 */
public class ResourceDescriptorRequest implements Request<ResourceDescriptorRequestHandler> {

    private final ResourceDescriptor descriptor;

    private static final String label = decode(prepare(""));

    /**
     * Creates a resource descriptor request.
     * @param descriptor resource descriptor.
     */
    public ResourceDescriptorRequest(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Accepts a transfer event request handler passing this request to it.
     * @param handler transfer event request handler.
     * @param context event context (ignored).
     * @return true.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public boolean accept(ResourceDescriptorRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    /**
     * Raises an error to indicate the request was not response to.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    /**
     * @return resource descriptor.
     */
    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Produces descriptor string representation of this object for debugging purposes.
     * @return debug string.
     */
    public String toString() {
        return label + descriptor + '}';
    }

    /**
     * Converts an encoded string constant to characters, masking a single character.
     * @param s encoded string.
     * @return characters.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 4;
        }
        return chars;
    }

    /**
     * Decodes the characters of a string constant with a repeating XOR key.
     * @param chars encoded characters.
     * @return decoded string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

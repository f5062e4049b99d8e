/*
 * Checks two pieces of request handling in the web transport. Validator.Util records only the
 * first failed check in a shared ResponseResult. UserInterface.fromString maps request text to a
 * constant and refuses anything it does not know.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.UserInterface;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;

class ValidatorTest {

    @Test
    void firstFailedCheckGivesTheErrorKey() {
        ResponseResult result = new ResponseResult();
        // All three checks write into the same result, and the first failure wins. "path" passes.
        // The array holding an empty string fails and stores its key, with the extra argument 2 as
        // params. The later null check leaves that first error in place.
        Validator.Util.assertIsValid("path", result, "unused");
        Validator.Util.assertIsValid(new String[] {"a", ""}, result, "error.sources", 2);
        Validator.Util.assertNotNull(null, result, "error.later");
        assertTrue(result.isError());
        assertEquals("error.sources", result.getKey());
        assertArrayEquals(new Object[] {2}, result.getParams());

        ResponseResult empty = new ResponseResult();
        // An empty collection counts as invalid, so a fresh result receives the given key.
        Validator.Util.assertIsValid(Collections.emptyList(), empty, "error.empty");
        assertEquals("error.empty", empty.getKey());
    }

    @Test
    void userInterfaceParameterIsReadInAnyCaseAndUnknownOnesAreRefused() {
        // fromString trims the text and ignores case before matching. An unknown name and null
        // both end in IllegalArgumentException.
        assertSame(UserInterface.APPLET, UserInterface.fromString("Applet"));
        assertSame(UserInterface.HTML, UserInterface.fromString(" html "));
        assertThrows(IllegalArgumentException.class, () -> UserInterface.fromString("flash"));
        assertThrows(IllegalArgumentException.class, () -> UserInterface.fromString(null));
    }
}

package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.StringTools;

import java.util.Collection;

/** Checks a web message and reports what is wrong with it as an error key in the response result. */
public interface Validator<T extends WebMsg> {

    void validate(T msg, ResponseResult result);

    /** Checks that set the error key when they fail; the first error of a result stays. */
    final class Util {

        private Util() {
        }

        /**
         * Sets the key only while the result is still a success, so the first failed check wins
         * and later ones keep it.
         */
        public static void assertIsTrue(boolean condition, ResponseResult result, String errorKey, Object... params) {
            if (!condition && result.isSuccess()) {
                result.setErrorKey(errorKey, params);
            }
        }

        public static void assertNotNull(Object value, ResponseResult result, String errorKey, Object... params) {
            assertIsTrue(value != null, result, errorKey, params);
        }

        public static void assertIsValid(String value, ResponseResult result, String errorKey, Object... params) {
            assertIsTrue(StringTools.isValidString(value), result, errorKey, params);
        }

        /**
         * Null, empty, or any element failing isValidString fails; the loop stops at the first
         * invalid element.
         */
        public static void assertIsValid(String[] values, ResponseResult result, String errorKey, Object... params) {
            boolean valid = values != null && values.length != 0;
            for (int i = 0; valid && i < values.length; i++) {
                valid = StringTools.isValidString(values[i]);
            }
            assertIsTrue(valid, result, errorKey, params);
        }

        /**
         * Only requires a non-null, non-empty collection; its elements are not checked.
         */
        public static void assertIsValid(Collection<?> values, ResponseResult result, String errorKey, Object... params) {
            assertIsTrue(values != null && !values.isEmpty(), result, errorKey, params);
        }
    }
}

/*
 * Contract for a workflow action: metadata for configuring it (a description, property
 * descriptors, and per-property descriptions and examples), setters that inject the event, its
 * context and a file-system provider, a single `execute` call, and getters for its outcome.
 * `ActionException` ties a failure back to the action that raised it.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.vfs.FileSystemProvider;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.util.Map;

@SuppressObfuscation
public interface Action {
    String getDescription();
    String getPropertyDescription(String name);
    String getPropertyExample(String name);
    PropertyDescriptor[] getPropertyDescriptors();
    boolean isLogAction();
    void setLogAction(boolean logAction);
    String getTriggerName();
    String getTriggerErrorMessage();
    String getResultMessage();
    boolean isSuccess();
    void setEvent(Object event);
    void setEventContext(Map<String, Object> context);
    void setOperationService(FileSystemProvider operationService);

    /**
     * `AbstractAction` implements this by recording success and a result message, and it throws
     * `ActionException` when the work fails.
     */
    void execute(EventContext domain, String triggerName) throws ActionException;

    @SuppressObfuscation
    class ActionException extends Exception {
        /**
         * None of the constructors check this value, so it may be null.
         */
        private final Action action;

        public ActionException(Action action) {
            this.action = action;
        }

        public ActionException(String message, Action action) {
            super(message);
            this.action = action;
        }

        public ActionException(String message, Throwable cause, Action action) {
            super(message, cause);
            this.action = action;
        }

        public ActionException(Throwable cause, Action action) {
            super(cause);
            this.action = action;
        }

        public Action getAction() {
            return action;
        }
    }
}

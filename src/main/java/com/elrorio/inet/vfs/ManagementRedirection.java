package com.elrorio.inet.vfs;

/**
 * Sends the client to its management view after its login.
 */
public class ManagementRedirection implements LoginRedirection<ManagementRedirection.Handler> {

    /**
     * Calls the handler's ManagementRedirection overload; this class holds no data itself.
     */
    public String accept(Handler handler) {
        return handler.handle(this);
    }

    public interface Handler extends LoginRedirection.HandlerBase {
        String handle(ManagementRedirection redirection);
    }
}

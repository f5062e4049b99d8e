package com.elrorio.inet.vfs;

/**
 * Sends the client to its directory view after its login.
 */
public class DirectoryRedirection implements LoginRedirection<DirectoryRedirection.Handler> {

    /**
     * Calls the handler's DirectoryRedirection overload; this class carries no data of its own.
     */
    public String accept(Handler handler) {
        return handler.handle(this);
    }

    public interface Handler extends LoginRedirection.HandlerBase {
        String handle(DirectoryRedirection redirection);
    }
}

package com.elrorio.inet.vfs;

/**
 * Sends the client to a location of its own choice after its login.
 */
public class CustomRedirection implements LoginRedirection<CustomRedirection.Handler> {

    private final String location;

    /**
     * The location is stored as given.
     */
    public CustomRedirection(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    /**
     * The handler's CustomRedirection overload turns the stored location into the result.
     */
    public String accept(Handler handler) {
        return handler.handle(this);
    }

    public interface Handler extends LoginRedirection.HandlerBase {
        String handle(CustomRedirection redirection);
    }
}

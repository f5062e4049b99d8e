package com.elrorio.inet.mft.subsystems;

public interface EntityHandler {
    void handleWithMessage(Entity entity, String message);
    void handle(Entity entity);
}

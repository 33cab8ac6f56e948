package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

/**
 * Stand-in for Fabric API's ServerMessageEvents: whether a chat message may be sent. The message
 * type parameters, which the mod never uses, are a plain object.
 */
public final class ServerMessageEvents
{
    /**
     * False from any listener stops the message; the listeners after it are not called.
     */
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>(listeners -> (message, sender, parameters) ->
            listeners.stream().allMatch(listener -> listener.allowChatMessage(message, sender, parameters)));

    @FunctionalInterface
    public interface AllowChatMessage
    {
        boolean allowChatMessage(class_7471 message, class_3222 sender, Object parameters);
    }
}

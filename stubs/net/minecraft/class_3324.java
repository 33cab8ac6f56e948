package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.kyori.adventure.text.Component;

/**
 * Stand-in for Minecraft's PlayerManager (intermediary class_3324): the joined players and what is
 * sent to all of them.
 */
public class class_3324
{
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public List<class_3222> method_14571()
    {
        return players;
    }

    /**
     * The player with this UUID, or null.
     */
    public class_3222 method_14602(UUID uuid)
    {
        return players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    /**
     * Sends a text to every player; overlay (the action bar) is ignored.
     */
    public void method_43514(class_2561 message, boolean overlay)
    {
        Component component = Component.text(message.getString());
        players.forEach(player -> player.sendMessage(component));
    }

    /**
     * Sends a chat message as "<name> text" to every player, unless a listener of
     * ALLOW_CHAT_MESSAGE stops it.
     */
    public void broadcastChatMessage(class_7471 message, class_3222 sender)
    {
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(message, sender, null))
        {
            method_43514(class_2561.method_30163("<" + sender.method_5477().getString() + "> " + message.method_44862()), false);
        }
    }
}

package net.minecraft;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): the console's, or a
 * player's. It is an adventure Audience, as adventure-platform-fabric makes it; a message it
 * receives prints as "[name] plain text".
 */
public class class_2168 implements Audience
{
    private final String name;
    private final class_3222 player;
    private final MinecraftServer server;

    public class_2168(String name, class_3222 player, MinecraftServer server)
    {
        this.name = name;
        this.player = player;
        this.server = server;
    }

    /**
     * The entity running the command: the player, or null for the console.
     */
    public Object method_9228()
    {
        return player;
    }

    /**
     * The player running the command, or null.
     */
    public class_3222 method_44023()
    {
        return player;
    }

    public MinecraftServer method_9211()
    {
        return server;
    }

    @Override
    public void sendMessage(Component message)
    {
        System.out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}

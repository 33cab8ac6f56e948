package net.minecraft;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a joined player with its
 * own command source and network handler. It is an adventure Audience, as adventure-platform-fabric
 * makes it.
 */
public class class_3222 implements Audience
{
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final MinecraftServer server;
    private final class_2168 commandSource;
    private final class_3244 networkHandler;

    public class_3222(String name, MinecraftServer server)
    {
        this.name = name;
        this.server = server;
        this.commandSource = new class_2168(name, this, server);
        this.networkHandler = new class_3244(this);
    }

    public UUID method_5667()
    {
        return uuid;
    }

    public class_2561 method_5477()
    {
        return class_2561.method_30163(name);
    }

    public MinecraftServer method_5682()
    {
        return server;
    }

    public class_2168 getCommandSource()
    {
        return commandSource;
    }

    public class_3244 getNetworkHandler()
    {
        return networkHandler;
    }

    @Override
    public void sendMessage(Component message)
    {
        commandSource.sendMessage(message);
    }
}

package net.minecraft.server;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3324;

/**
 * Stand-in for Minecraft's MinecraftServer: its player manager, command manager and console.
 */
public class MinecraftServer
{
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_2168 console = new class_2168("Server", null, this);

    public class_3324 method_3760()
    {
        return playerManager;
    }

    public class_2170 method_3734()
    {
        return commandManager;
    }

    /**
     * Returns one shared console source, whereas Minecraft builds a new command source per call.
     */
    public class_2168 method_3739()
    {
        return console;
    }
}

package net.minecraft;

import net.minecraft.server.Main;

/**
 * Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): one player's chat
 * handling.
 */
public class class_3244
{
    private final class_3222 player;

    public class_3244(class_3222 player)
    {
        this.player = player;
    }

    /**
     * Handles a chat message: the loaded mixins modify the argument at the head, then the message
     * goes to the player manager's chat broadcast.
     */
    public void method_44155(class_7471 message)
    {
        message = Main.modifyVariable("method_44155(Lnet/minecraft/class_7471;)V", message);
        player.method_5682().method_3760().broadcastChatMessage(message, player);
    }
}

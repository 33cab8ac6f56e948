/*
 * Starts the mod by registering commands, loading configs and lang strings, and hooking server
 * start, stop and chat events. Every chat message first passes an anti-spam check that keeps
 * per-UUID times and warning counts in two static maps and runs configured punishment commands,
 * then is allowed or refused by the chat lock unless the sender holds simplechatfilter.bypass.
 */
package SelraBex.simplechatfilter;

import SelraBex.simplechatfilter.Command.CommandRegistration;
import SelraBex.simplechatfilter.Config.ConfigManager;
import SelraBex.simplechatfilter.Config.LangConfig;

import java.util.HashMap;
import java.util.UUID;

import lombok.Getter;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Simplechatfilter implements ModInitializer
{
    private static final String MOD_ID = "SimpleChatFilter";

    @Getter
    private static final Logger logger = LoggerFactory.getLogger(MOD_ID);
    /**
     * Epoch-millisecond time of each player's last chat message by UUID; nothing in this class
     * removes entries.
     */
    private static final HashMap<UUID, Long> playerMessageTimes = new HashMap<>();
    /**
     * Spam warnings per player; counts only rise and are never reset in this class, so punishments
     * follow the running total.
     */
    private static final HashMap<UUID, Integer> playerSpamWarns = new HashMap<>();
    @Getter
    private static final MiniMessage miniMessage = MiniMessage.builder().build();
    @Getter
    private static MinecraftServer server;

    @Override
    public void onInitialize()
    {
        try
        {
            CommandRegistration.registerCommands();
            ConfigManager.loadConfigs();
            LangConfig.load(null);
            registerServerStartEvent();
            registerServerStopEvent();
            registerChatEvent();
        }
        catch (Exception e)
        {
            // Any failure skips the remaining steps, so later hooks such as the chat listener stay
            // unregistered; only e.toString() is logged, without the stack trace.
            logger.error("Could not start up SimpleChatFilter. {}", e.toString());
        }
    }

    private static boolean hasChatBypassPermission(class_3222 player)
    {
        LuckPerms api = LuckPermsProvider.get();
        User user = api.getPlayerAdapter(class_3222.class).getUser(player);
        return user.getCachedData()
                .getPermissionData()
                .checkPermission("simplechatfilter.bypass")
                .asBoolean();
    }

    private static void registerServerStartEvent()
    {
        ServerLifecycleEvents.SERVER_STARTING.register(minecraftServer -> server = minecraftServer);
    }

    private static void registerServerStopEvent()
    {
        ServerLifecycleEvents.SERVER_STOPPING.register(minecraftServer -> ConfigManager.save());
    }

    private static void registerChatEvent()
    {
        // Returning false cancels the message. The spam check runs first, so messages refused by
        // the lock and messages from bypass players still add warnings.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, player, parameters) -> {
            UUID playerUuid = player.method_5667();

            if (playerMessageTimes.containsKey(playerUuid))
            {
                Long previousTime = playerMessageTimes.get(playerUuid);
                Long currentTime = message.method_44864().toEpochMilli();

                // The time is stored before comparing, so each message is measured against the
                // previous one, allowed or not: messages at 0, 1500 and 3000 ms give two 1500 ms
                // gaps and two warnings.
                playerMessageTimes.put(playerUuid, currentTime);

                // Messages less than two seconds apart count as spam
                if (currentTime - previousTime < 2000)
                {
                    // Starting at 0 makes the first spam message warning number 1.
                    if (!playerSpamWarns.containsKey(playerUuid)) {playerSpamWarns.put(playerUuid, 0);}

                    int punishmentNumber = playerSpamWarns.get(playerUuid) + 1;
                    playerSpamWarns.put(playerUuid, punishmentNumber);

                    TextComponent playerResponse = (TextComponent) LangConfig.getLangString("simplechat.chat.spam.warn", player.method_5477().getString(), punishmentNumber);

                    if (!playerResponse.content().isEmpty())
                    {
                        player.sendMessage(playerResponse);
                    }

                    class_2170 manager = player.method_5682().method_3734();
                    class_2168 source = player.method_5682().method_3739();

                    // Only counts with a configured entry run commands; with just 3 configured,
                    // warnings 1, 2 and 4 run nothing.
                    if (ConfigManager.containsPunishment(punishmentNumber))
                    {
                        // Every {player} in a command becomes the sender's name, and the commands
                        // run with the server's method_3739 source rather than the player's.
                        ConfigManager.getPunishmentCommands(punishmentNumber)
                                .forEach(command -> manager.method_44252(source, command.replace("{player}", player.method_5477().getString())));
                    }
                }
            }
            else
            {
                playerMessageTimes.put(playerUuid, message.method_44864().toEpochMilli());
            }

            // Because of short-circuit evaluation, the LuckPerms lookup happens only while chat is
            // locked.
            if (!ConfigManager.getChatLockStatus() || hasChatBypassPermission(player))
            {
                return true;
            }
            else
            {
                TextComponent playerResponse = (TextComponent) LangConfig.getLangString("simplechat.chat.lock.message", player.method_5477().getString(), null);
                if (!playerResponse.content().isEmpty())
                {
                    player.sendMessage(playerResponse);
                }

                return false;
            }
        });
    }
}

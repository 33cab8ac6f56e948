/*
 * Defines the lockchat subcommand, whose handler flips the chat lock kept by ConfigManager and
 * sends the matching lock or unlock text to every class_3222 gathered from the source's server. A
 * source whose method_9228 result is not a class_3222 passes the requires check without any
 * LuckPerms lookup.
 */
package SelraBex.simplechatfilter.Command;

import SelraBex.simplechatfilter.Config.ConfigManager;
import SelraBex.simplechatfilter.Config.LangConfig;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.TextComponent;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

public class ChatLock extends CommandUtils {

    protected static CommandNode<class_2168> chatLockCommand() {
        return class_2170.method_9247("lockchat")
                .requires(source -> {
                    LuckPerms api = LuckPermsProvider.get();
                    if (source.method_9228() instanceof class_3222) {
                        class_3222 player = source.method_44023();
                        User user = api.getPlayerAdapter(class_3222.class).getUser(player);
                        return hasPermission(user, "simplechatfilter.lockchat");
                    } else {
                        return true;
                    }
                })
                .executes(ChatLock::lockChat)
                .build();
    }

    private static int lockChat(CommandContext<class_2168> context){

        // The returned flag picks the text: true selects the lock string, false the unlock string.
        boolean lockStatus = ConfigManager.changeLockStatus();
        TextComponent broadcastMessage;
        class_2168 source = context.getSource();

        if (lockStatus)
        {
            broadcastMessage = (TextComponent) LangConfig.getLangString("simplechat.chat.lock", null, null);
        }
        else
        {
            broadcastMessage = (TextComponent) LangConfig.getLangString("simplechat.chat.unlock", null, null);
        }

        // An empty lang string turns the announcement off, so nothing is sent.
        if (!broadcastMessage.content().isEmpty())
        {
            // Copying gives the async task below a fixed snapshot of players instead of a live
            // collection.
            List<class_3222> players = List.copyOf(source.method_9211().method_3760().method_14571());
            // runAsync without an executor uses the common pool, so the command returns before any
            // message is delivered.
            CompletableFuture.runAsync(() -> players.forEach(player -> player.sendMessage(broadcastMessage)));
        }

        return 0;
    }

}

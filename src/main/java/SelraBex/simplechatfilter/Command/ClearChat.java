/*
 * Defines the clearChat subcommand, which hands a block of 100 newlines to the server's
 * method_3760 manager and then sends the clear-broadcast lang text to each class_3222 taken from
 * that same manager. Brigadier literals match case-sensitively, so the node must be typed as
 * clearChat.
 */
package SelraBex.simplechatfilter.Command;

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
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

public class ClearChat extends CommandUtils
{
    protected static CommandNode<class_2168> clearChatCommand()
    {
        return class_2170.method_9247("clearChat")
                .requires(source -> {
                    LuckPerms api = LuckPermsProvider.get();
                    if (source.method_9228() instanceof class_3222) {
                        class_3222 player = source.method_44023();
                        User user = api.getPlayerAdapter(class_3222.class).getUser(player);
                        // Player sources need simplechatfilter.clearchat; any other source is let
                        // through.
                        return hasPermission(user, "simplechatfilter.clearchat");
                    }
                    else
                    {
                        return true;
                    }
                })
                .executes(ClearChat::clearChat)
                .build();
    }

    private static int clearChat(CommandContext<class_2168> context)
    {
        // Push old messages out of view with a block of empty lines
        String repeatedNewline = "\n".repeat(100);
        class_3324 manager = context.getSource().method_9211().method_3760();

        // This call returns before the async notice below is started, so the notice is never
        // queued ahead of the blank block.
        manager.method_43514(class_2561.method_30163(repeatedNewline), false);

        class_2168 source = context.getSource();
        TextComponent broadcastMessage = (TextComponent) LangConfig.getLangString("simplechat.chat.clear.broadcast", null,null);

        // An empty broadcast string skips the notice, but the blank lines have already been handed
        // over.
        if (!broadcastMessage.content().isEmpty())
        {
            // The snapshot keeps the async loop off the live player collection; the sending itself
            // runs on the common pool.
            List<class_3222> players = List.copyOf(source.method_9211().method_3760().method_14571());
            CompletableFuture.runAsync(() -> players.forEach(player -> player.sendMessage(broadcastMessage)));
        }

        return 0;
    }
}

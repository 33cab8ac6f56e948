/*
 * Hooks into Fabric command registration and assembles the command tree: a simpleChatFilter root
 * literal with clearChat, lockchat and reload beneath it, each guarded by its own LuckPerms-backed
 * requires check.
 */
package SelraBex.simplechatfilter.Command;

import com.mojang.brigadier.tree.CommandNode;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

public class CommandRegistration extends CommandUtils
{
    public static void registerCommands()
    {
        // Each firing of the callback builds fresh node objects, so no node is shared between
        // dispatchers.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            CommandNode<class_2168> baseCommand = getBaseCommand();
            CommandNode<class_2168> reloadCommand = ReloadCommand.reloadCommand();
            CommandNode<class_2168> clearChatCommand = ClearChat.clearChatCommand();
            CommandNode<class_2168> lockChatCommand = ChatLock.chatLockCommand();

            // Brigadier checks requires on every node along the path, so a player lacking
            // simplechatfilter.commands cannot reach any subcommand, whatever other permissions
            // they hold.
            dispatcher.getRoot().addChild(baseCommand);
            baseCommand.addChild(clearChatCommand);
            baseCommand.addChild(lockChatCommand);
            baseCommand.addChild(reloadCommand);
        });
    }

    private static CommandNode<class_2168> getBaseCommand()
    {
        // The root has no executes, so typing it alone runs no handler; only the three children
        // carry actions.
        return class_2170.method_9247("simpleChatFilter")
                .requires(source -> {
                    LuckPerms api = LuckPermsProvider.get();
                    if (source.method_9228() instanceof class_3222) {
                        class_3222 player = source.method_44023();
                        User user = api.getPlayerAdapter(class_3222.class).getUser(player);
                        return hasPermission(user, "simplechatfilter.commands");
                    } else {
                        return true;
                    }
                })
                .build();
    }
}

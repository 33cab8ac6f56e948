/*
 * Defines the reload subcommand, which reloads the config files and then the language strings off
 * the command thread, reporting the config result to the caller in green or red MiniMessage text.
 */
package SelraBex.simplechatfilter.Command;

import SelraBex.simplechatfilter.Config.ConfigManager;
import SelraBex.simplechatfilter.Config.LangConfig;
import SelraBex.simplechatfilter.Simplechatfilter;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

public class ReloadCommand extends CommandUtils
{
    protected static CommandNode<class_2168> reloadCommand()
    {
        return class_2170.method_9247("reload")
                .requires(source -> {
                    LuckPerms api = LuckPermsProvider.get();
                    if (source.method_9228() instanceof class_3222) {
                        class_3222 player = source.method_44023();
                        User user = api.getPlayerAdapter(class_3222.class).getUser(player);
                        return hasPermission(user, "simplechatfilter.reload");
                    } else {
                        return true;
                    }
                })
                .executes(context -> {
                    // The 0 is returned as soon as loading is scheduled, so it says nothing about
                    // whether loading worked.
                    reload(context);
                    return 0;
                })
                .build();
    }

    private static void reload(CommandContext<class_2168> context)
    {
        // The context and its source are captured by the task and used after the command has
        // already returned.
        CompletableFuture.runAsync(() -> {
            // Either outcome is only reported; the lang strings are loaded next in both cases.
            if (ConfigManager.loadConfigs())
            {
                context.getSource().sendMessage(Simplechatfilter.getMiniMessage().deserialize("<green>Configs loaded successfully!"));
            }
            else
            {
                context.getSource().sendMessage(Simplechatfilter.getMiniMessage().deserialize("<red>Configs loaded unsuccessfully!"));
            }

            // Unlike startup, which passes null, the caller's source is handed to LangConfig here.
            LangConfig.load(context.getSource());
        });
    }
}

package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.kyori.adventure.text.Component;

/**
 * Stand-in for Minecraft's CommandManager (intermediary class_2170): its dispatcher holds what the
 * registration callback registers when it is created.
 */
public class class_2170
{
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170()
    {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal)
    {
        return LiteralArgumentBuilder.literal(literal);
    }

    /**
     * Runs a command line, a leading slash dropped; a line that fails is reported to the source.
     */
    public void method_44252(class_2168 source, String command)
    {
        try
        {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        }
        catch (IllegalArgumentException e)
        {
            source.sendMessage(Component.text(e.getMessage()));
        }
    }
}

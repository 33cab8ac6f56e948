package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Stand-in for brigadier's CommandDispatcher: a tree of literal nodes that runs command lines.
 */
public class CommandDispatcher<S>
{
    private final CommandNode<S> root = new CommandNode<>("", source -> true, null);

    public CommandNode<S> getRoot()
    {
        return root;
    }

    /**
     * Walks the line's words from the root and runs the last node's command, returning its result.
     * A word that matches no child, a node that refuses the source, or a last node without a
     * command throws IllegalArgumentException.
     */
    public int execute(String input, S source)
    {
        CommandNode<S> node = root;
        for (String word : input.split(" "))
        {
            node = node.getChild(word);
            if (node == null)
            {
                throw new IllegalArgumentException("Unknown command: " + input);
            }
            if (!node.canUse(source))
            {
                throw new IllegalArgumentException("You may not run: " + input);
            }
        }
        if (node.getCommand() == null)
        {
            throw new IllegalArgumentException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}

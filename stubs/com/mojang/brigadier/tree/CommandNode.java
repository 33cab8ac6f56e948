package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for brigadier's CommandNode: a literal word, who may use it, what it runs (or null) and
 * the words that may follow it.
 */
public class CommandNode<S>
{
    private final Map<String, CommandNode<S>> children = new HashMap<>();
    private final String literal;
    private final Predicate<S> requirement;
    private final Command<S> command;

    public CommandNode(String literal, Predicate<S> requirement, Command<S> command)
    {
        this.literal = literal;
        this.requirement = requirement;
        this.command = command;
    }

    public void addChild(CommandNode<S> node)
    {
        children.put(node.literal, node);
    }

    /**
     * The child whose literal is exactly this word (case counts), or null.
     */
    public CommandNode<S> getChild(String word)
    {
        return children.get(word);
    }

    public boolean canUse(S source)
    {
        return requirement.test(source);
    }

    public Command<S> getCommand()
    {
        return command;
    }
}

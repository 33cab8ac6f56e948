/*
 * Builds a childless literal node; brigadier's builder also adds children through then, absent
 * here.
 */
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.function.Predicate;

/**
 * Stand-in for brigadier's LiteralArgumentBuilder: builds a node for one literal word.
 */
public class LiteralArgumentBuilder<S>
{
    private final String literal;
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    private LiteralArgumentBuilder(String literal)
    {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String literal)
    {
        return new LiteralArgumentBuilder<>(literal);
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement)
    {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command)
    {
        this.command = command;
        return this;
    }

    public CommandNode<S> build()
    {
        return new CommandNode<>(literal, requirement, command);
    }
}

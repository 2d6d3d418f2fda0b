// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: what a command node runs; returns a result count.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}

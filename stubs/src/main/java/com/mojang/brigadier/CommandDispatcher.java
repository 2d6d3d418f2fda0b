// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: holds the registered command trees, parses a command line against them and runs the matched command.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    /** Parses the whole line, then runs the command of the last node reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Match<S> match = parseChildren(root, reader, source, new HashMap<>());
        // Only the last node's command runs here. Redirects, forks and result callbacks, which
        // Brigadier's execute follows, are not handled in this stub.
        return match.node.getCommand().run(new CommandContext<>(source, match.arguments));
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    private Match<S> parseChildren(CommandNode<S> parent, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead()) {
            throw reader.error("Unknown or incomplete command");
        }
        String word = reader.copy().readToken();
        CommandNode<S> literal = parent.getChild(word);
        // a node whose requirement the source fails is not there for it
        List<CommandNode<S>> candidates = (literal != null && literal.getType() == null
                ? List.of(literal)
                : parent.getChildren().stream().filter(child -> child.getType() != null).toList())
                .stream().filter(child -> child.canUse(source)).toList();
        if (candidates.isEmpty()) {
            StringReader past = reader.copy();
            past.setCursor(start + word.length());
            throw past.error(parent == root ? "Unknown or incomplete command" : "Incorrect argument for command");
        }
        CommandSyntaxException best = null;
        // Candidates are tried in order and the first one that reads to the end wins. Brigadier
        // instead parses every candidate and picks the best result.
        for (CommandNode<S> child : candidates) {
            StringReader childReader = reader.copy();
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                if (child.getType() == null) {
                    childReader.setCursor(start + word.length());
                } else {
                    childArguments.put(child.getName(), child.getType().parse(childReader));
                }
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw childReader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (!childReader.canRead()) {
                    if (child.getCommand() == null) {
                        throw childReader.error("Unknown or incomplete command");
                    }
                    return new Match<>(child, childArguments);
                }
                childReader.skip();
                return parseChildren(child, childReader, source, childArguments);
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) {
                    best = e;
                }
            }
        }
        throw best;
    }
}

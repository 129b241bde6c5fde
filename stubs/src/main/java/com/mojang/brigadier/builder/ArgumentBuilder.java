// Stand-in for the host (Brigadier): written from the mod's calls, not the real library.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

/** A command tree node: what it runs and its child nodes by name. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final Map<String, ArgumentBuilder<S, ?>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected abstract T getThis();

    public abstract String name();

    public T then(ArgumentBuilder<S, ?> child) {
        children.put(child.name(), child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public Map<String, ArgumentBuilder<S, ?>> getChildren() {
        return children;
    }
}

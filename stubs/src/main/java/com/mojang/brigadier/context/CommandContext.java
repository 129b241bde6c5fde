// Stand-in for the host (Brigadier): written from the mod's calls, not the real library.
package com.mojang.brigadier.context;

/** Who runs a command. */
public class CommandContext<S> {

    public CommandContext(S source) {}
}

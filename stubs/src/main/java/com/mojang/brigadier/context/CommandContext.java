// Stand-in for the host (Brigadier): written from the mod's calls, not the real library.
package com.mojang.brigadier.context;

/** The source and input of one command run. */
public class CommandContext<S> {

    private final S source;
    private final String input;

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }
}

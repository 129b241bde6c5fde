// Stand-in for the host (Brigadier): written from the mod's calls, not the real library.
package com.mojang.brigadier.exceptions;

/** Input that matches no command. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}

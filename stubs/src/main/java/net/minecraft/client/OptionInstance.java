// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client;

import java.util.function.Function;
import java.util.function.Predicate;

/** One video option: its value, the values it accepts, and how it is written to options.txt. */
public final class OptionInstance<T> {

    private final String key;
    private final Predicate<T> valid;
    private final Function<String, T> parse;
    private T value;

    public OptionInstance(String key, T initial, Predicate<T> valid, Function<String, T> parse) {
        this.key = key;
        this.value = initial;
        this.valid = valid;
        this.parse = parse;
    }

    public T get() {
        return value;
    }

    /** Like the game, an value out of range is refused with an error line and not taken. */
    public void set(T value) {
        if (value == null || !valid.test(value)) {
            System.out.println("[Render thread/ERROR] Illegal option value " + value + " for " + key);
            return;
        }
        this.value = value;
    }

    public String key() {
        return key;
    }

    void load(String text) {
        try {
            set(parse.apply(text));
        } catch (RuntimeException e) {
            System.out.println("[Render thread/ERROR] Bad option " + key + ": " + text);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A named control bound to a key. Presses of the bound key are counted until
 * {@link #consumeClick()} takes them; bindings saved in options.txt are applied when a mapping is
 * registered.
 */
public class KeyMapping {

    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<String, String> SAVED = new HashMap<>();
    private static final Map<Integer, List<KeyMapping>> BY_CODE = new HashMap<>();

    private final String name;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.key = type.getOrCreate(code);
    }

    public String getName() { return name; }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }

    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    String saveString() { return key.getName(); }

    /** Adds a mapping to the controls, with its saved binding if there is one. */
    public static void register(KeyMapping mapping) {
        ALL.add(mapping);
        String saved = SAVED.get(mapping.name);
        if (saved != null) mapping.key = InputConstants.Key.fromName(saved);
        resetMapping();
    }

    static void loadBinding(String name, String keyName) {
        SAVED.put(name, keyName);
        for (KeyMapping k : ALL) if (k.name.equals(name)) k.key = InputConstants.Key.fromName(keyName);
        resetMapping();
    }

    public static List<KeyMapping> all() { return ALL; }

    /** Rebuilds the lookup from key code to mappings. */
    public static void resetMapping() {
        BY_CODE.clear();
        for (KeyMapping k : ALL) {
            if (!k.isUnbound()) BY_CODE.computeIfAbsent(k.key.value(), c -> new ArrayList<>()).add(k);
        }
    }

    /** A press of a key: counted on every mapping bound to it. False when none is. */
    public static boolean click(int code) {
        List<KeyMapping> bound = BY_CODE.get(code);
        if (bound == null) return false;
        for (KeyMapping k : bound) k.clickCount++;
        return true;
    }

    /** A group in the controls list. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}

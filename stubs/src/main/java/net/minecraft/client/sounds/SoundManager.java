// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

/**
 * Plays nothing: prints the sound event it was asked for, or that the event is not in its
 * namespace's {@code sounds.json}.
 */
public class SoundManager {

    public void play(SoundInstance sound) {
        Identifier id = sound.event().location();
        String name = "assets/" + id.getNamespace() + "/sounds.json";
        boolean listed = false;
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                JsonObject sounds = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                listed = sounds.has(id.getPath());
            }
        } catch (Exception ignored) {
            listed = false;
        }
        if (listed) {
            System.out.println(String.format(Locale.ROOT, "[sound] %s (pitch %.2f, volume %.2f)",
                    id, sound.pitch(), sound.volume()));
        } else {
            System.out.println("[Render thread/WARN] Unable to play unknown soundEvent: " + id);
        }
    }
}

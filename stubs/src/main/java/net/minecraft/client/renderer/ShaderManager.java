// Stand-in for the host (Minecraft client): written from the mod's calls, not the game's code.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Loads post effects from {@code assets/<namespace>/post_effect/<path>.json}; one chain per id.
 * An effect that is not there gives null and one error line.
 */
public class ShaderManager {

    private final Map<Identifier, PostChain> chains = new HashMap<>();

    public PostChain getPostChain(Identifier id) {
        if (chains.containsKey(id)) return chains.get(id);
        String path = "assets/" + id.getNamespace() + "/post_effect/" + id.getPath() + ".json";
        PostChain chain = null;
        if (ShaderManager.class.getClassLoader().getResource(path) != null) {
            chain = new PostChain(id);
        } else {
            System.out.println("[Render thread/ERROR] Failed to load post effect " + id);
        }
        chains.put(id, chain);
        return chain;
    }

    /** The effects that have run at least once. */
    public List<PostChain> ran() {
        List<PostChain> out = new ArrayList<>();
        for (PostChain c : chains.values()) if (c != null && c.lastTarget() != null) out.add(c);
        return out;
    }
}

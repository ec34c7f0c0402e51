// Stand-in for Minecraft's TextureManager: the loaded atlases by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class TextureManager {
    private final Map<Identifier, TextureAtlas> textures = new HashMap<>();

    public void register(Identifier location, TextureAtlas atlas) {
        textures.put(location, atlas);
    }

    /**
     * Null when unregistered; the game loads a texture.
     */
    public TextureAtlas getTexture(Identifier location) {
        return textures.get(location);
    }
}

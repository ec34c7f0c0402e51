// Stand-in for Minecraft's TextureAtlas: stitches sprites side by side in one row; unknown ids give the missing sprite.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");

    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
    private final TextureAtlasSprite missing;

    public TextureAtlas(List<SpriteContents> contents) {
        List<SpriteContents> all = new ArrayList<>(contents);
        all.add(0, MissingTextureAtlasSprite.create());
        // Width is the sum of all widths and height the tallest sprite; the game's atlas packs
        // sprites in two dimensions instead.
        int width = all.stream().mapToInt(SpriteContents::width).sum();
        int height = all.stream().mapToInt(SpriteContents::height).max().orElse(1);
        int x = 0;
        for (SpriteContents sprite : all) {
            sprites.put(sprite.name(), new TextureAtlasSprite(sprite, x, 0, width, height));
            x += sprite.width();
        }
        missing = sprites.get(MissingTextureAtlasSprite.getLocation());
    }

    public TextureAtlasSprite getSprite(Identifier id) {
        return sprites.getOrDefault(id, missing);
    }
}

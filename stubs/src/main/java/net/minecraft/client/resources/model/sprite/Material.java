// Stand-in for Minecraft's Material: a texture id, and once baked the atlas sprite it names.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public record Material(Identifier texture) {
    public record Baked(TextureAtlasSprite sprite, boolean forceTranslucent) {
    }
}

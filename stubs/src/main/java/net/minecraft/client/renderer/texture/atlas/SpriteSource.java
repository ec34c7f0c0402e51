// Stand-in for Minecraft's SpriteSource: adds sprites to an atlas while it is being built.
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SpriteSource {
    FileToIdConverter TEXTURE_ID_CONVERTER = new FileToIdConverter("textures", ".png");

    void run(ResourceManager resourceManager, Output output);

    MapCodec<? extends SpriteSource> codec();

    interface Output {
        void add(Identifier id, Loader loader);
    }

    /** Makes a sprite's contents when the atlas loads it; null leaves the sprite out. */
    interface Loader {
        @Nullable SpriteContents get(SpriteResourceLoader loader);
    }

    interface SpriteResourceLoader {
        @Nullable SpriteContents loadSprite(Identifier id, Resource resource);
    }
}

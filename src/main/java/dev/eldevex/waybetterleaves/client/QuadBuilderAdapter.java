/*
 * Bakes one quad from a flat array of four vertices, five floats each: position x, y, z, then u
 * and v, which the sprite maps into atlas coordinates. The quad is transparent and shaded, has no
 * ambient occlusion and is coloured white, so any colouring comes from the tint index.
 */
package dev.eldevex.waybetterleaves.client;

import com.mojang.blaze3d.platform.Transparency;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.pipeline.QuadBakingVertexConsumer;

final class QuadBuilderAdapter {
    private QuadBuilderAdapter() {
    }

    static BakedQuad create(TextureAtlasSprite sprite, int tintIndex, Direction direction, float[] vertices, float normalX, float normalY, float normalZ) {
        QuadBakingVertexConsumer builder = new QuadBakingVertexConsumer();
        builder.setSprite(new Material.Baked(sprite, false), Transparency.TRANSPARENT);
        builder.setTintIndex(tintIndex);
        builder.setDirection(direction);
        builder.setShade(true);
        builder.setAmbientOcclusion(false);
        // Reads vertices[0..19], so the array needs at least 20 floats; for example, the third
        // vertex starts at offset 10.
        for (int index = 0; index < 4; index++) {
            int offset = index * 5;
            builder.addVertex(vertices[offset], vertices[offset + 1], vertices[offset + 2])
                    .setColor(0xFFFFFFFF)
                    .setUv(sprite.getU(vertices[offset + 3]), sprite.getV(vertices[offset + 4]))
                    .setNormal(normalX, normalY, normalZ);
        }
        return builder.bakeQuad();
    }
}

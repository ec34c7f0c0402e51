// Stand-in for Minecraft's BakedQuad: four vertices (position, packed u/v, normal, colour) and a material.
package net.minecraft.client.resources.model.geometry;

import com.mojang.blaze3d.platform.Transparency;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3,
                        Direction direction, MaterialInfo materialInfo, int[] bakedNormals, int[] bakedColors) {

    public record MaterialInfo(TextureAtlasSprite sprite, Transparency layer, Transparency itemRenderType,
                               int tintIndex, boolean shade, int lightEmission, boolean ambientOcclusion) {
        /** Bit 0: tinted; bit 1: drawn in the transparent layer. */
        public int flags() {
            return (tintIndex >= 0 ? 1 : 0) | (layer == Transparency.TRANSPARENT ? 2 : 0);
        }
    }
}

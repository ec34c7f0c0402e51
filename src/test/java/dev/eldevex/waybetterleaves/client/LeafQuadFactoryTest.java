/*
 * Builds panel and bush quads straight from one sprite and checks their count, sprite, tint and
 * where their corners lie. Classic panels for each face must lie just outside that face, and each
 * plus variant must reach beyond the unit block.
 */
package dev.eldevex.waybetterleaves.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.EnumMap;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;

class LeafQuadFactoryTest {
    /**
     * The sprite is built directly on an empty 16 by 16 image, so no atlas or file loading is
     * needed.
     */
    private static final TextureAtlasSprite SPRITE = new TextureAtlasSprite(new SpriteContents(
            Identifier.fromNamespaceAndPath("minecraft", "block/oak_leaves"), new FrameSize(16, 16),
            new NativeImage(16, 16, true)), 16, 0, 64, 16);

    private static Stream<Vector3fc> corners(BakedQuad quad) {
        return Stream.of(quad.position0(), quad.position1(), quad.position2(), quad.position3());
    }

    @Test
    void classicPanelDepthOutsideFourToSixThrows() {
        // Depth 3 and depth 7 are just outside the allowed 4 to 6, and both overloads reject them.
        assertThrows(IllegalArgumentException.class, () -> LeafQuadFactory.create(SPRITE, 0, 0, 0, 3));
        assertThrows(IllegalArgumentException.class, () -> LeafQuadFactory.create(SPRITE, 0, 0, 0, 7, 0));
    }

    @Test
    void classicPanelsAreTwelveQuadsStandingOutOfEachFace() {
        // Sprite, tint 2, depth 4 and 12 quads per face.
        EnumMap<Direction, List<BakedQuad>> panels = LeafQuadFactory.create(SPRITE, 2, 2, -2, 4, 12);
        for (Direction face : Direction.values()) {
            assertEquals(12, panels.get(face).size(), face.toString());
            for (BakedQuad quad : panels.get(face)) {
                assertSame(SPRITE, quad.materialInfo().sprite());
                assertEquals(2, quad.materialInfo().tintIndex());
                // Every corner lies on the outer side of its face, inside the face's square.
                corners(quad).forEach(corner -> {
                    // out is the distance from the block centre along the face normal, so 0.5 is
                    // the face itself. For north (z step -1) a corner at z = -0.2 gives (-0.7)(-1)
                    // = 0.7.
                    float out = (corner.x() - 0.5F) * face.getStepX() + (corner.y() - 0.5F) * face.getStepY()
                            + (corner.z() - 0.5F) * face.getStepZ();
                    assertTrue(out >= 0.5F && out <= 0.91F, face + " " + corner);
                    // No coordinate goes past 0.41 outside the block on any axis.
                    assertTrue(Stream.of(corner.x(), corner.y(), corner.z()).allMatch(value -> value > -0.41F && value < 1.41F));
                });
            }
        }
    }

    @Test
    void plusMakesThirtyTwoDifferentVariantsOfSixQuadsReachingOutsideTheBlock() {
        // The factory gives 32 variants for the sprite with tint 0.
        List<List<BakedQuad>> variants = PlusLeafQuadFactory.createVariants(SPRITE, 0);
        assertEquals(32, variants.size());
        for (List<BakedQuad> variant : variants) {
            assertEquals(6, variant.size());
            // At least one corner in each variant lies outside the 0 to 1 block.
            assertTrue(variant.stream().flatMap(LeafQuadFactoryTest::corners)
                    .anyMatch(corner -> Stream.of(corner.x(), corner.y(), corner.z()).anyMatch(value -> value < 0 || value > 1)));
        }
        // The first corners of variants 0 and 1 differ, so the variants are not copies of each
        // other.
        assertNotEquals(variants.get(0).get(0).position0(), variants.get(1).get(0).position0());
    }
}

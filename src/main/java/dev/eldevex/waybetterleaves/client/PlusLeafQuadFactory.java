/*
 * Builds 32 rotated variants of a plus-shaped leaf: three crossed square planes through the block
 * centre, each drawn as a front quad and a back quad carrying the full sprite. Rotation derives a
 * yaw, pitch and roll for each variant from fixed integer steps. addPlane turns two rotated axes
 * into quad corners, and createQuad packs them with a facing direction for QuadBuilderAdapter.
 * Vec3 is a small float vector holding just the math these steps use.
 */
package dev.eldevex.waybetterleaves.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

final class PlusLeafQuadFactory {
    private static final int VARIANT_COUNT = 32;
    private static final Vec3 CENTER = new Vec3(0.5F, 0.5F, 0.5F);

    private PlusLeafQuadFactory() {
    }

    /**
     * Returns an immutable list indexed by variant 0 to 31, each entry holding six quads.
     */
    static List<List<BakedQuad>> createVariants(TextureAtlasSprite sprite, int tintIndex) {
        List<List<BakedQuad>> variants = new ArrayList<>(VARIANT_COUNT);
        for (int variant = 0; variant < VARIANT_COUNT; variant++) {
            variants.add(create(sprite, tintIndex, variant));
        }
        return List.copyOf(variants);
    }

    private static List<BakedQuad> create(TextureAtlasSprite sprite, int tintIndex, int variant) {
        Rotation rotation = Rotation.forVariant(variant);
        List<BakedQuad> quads = new ArrayList<>(6);
        // The three planes are spanned by the rotated Y/Z, X/Z and X/Y axis pairs, so they stay
        // mutually perpendicular after rotation.
        addPlane(
                quads,
                sprite,
                tintIndex,
                rotation.apply(new Vec3(0.0F, 1.0F, 0.0F)),
                rotation.apply(new Vec3(0.0F, 0.0F, 1.0F))
        );
        addPlane(
                quads,
                sprite,
                tintIndex,
                rotation.apply(new Vec3(1.0F, 0.0F, 0.0F)),
                rotation.apply(new Vec3(0.0F, 0.0F, 1.0F))
        );
        addPlane(
                quads,
                sprite,
                tintIndex,
                rotation.apply(new Vec3(1.0F, 0.0F, 0.0F)),
                rotation.apply(new Vec3(0.0F, 1.0F, 0.0F))
        );
        return List.copyOf(quads);
    }

    static int variantCount() {
        return VARIANT_COUNT;
    }

    private static void addPlane(List<BakedQuad> quads, TextureAtlasSprite sprite, int tintIndex, Vec3 u, Vec3 v) {
        Vec3 normal = u.cross(v).normalize();
        // Corners lie at centre ± u ± v, so with unit axes the square is 2 blocks across and,
        // unrotated, spans -0.5 to 1.5, reaching half a block past each face. UV v is 1 on the -v
        // edge and 0 on the +v edge.
        Vertex a = new Vertex(point(u, v, -1.0F, -1.0F), 0.0F, 1.0F);
        Vertex b = new Vertex(point(u, v, 1.0F, -1.0F), 1.0F, 1.0F);
        Vertex c = new Vertex(point(u, v, 1.0F, 1.0F), 1.0F, 0.0F);
        Vertex d = new Vertex(point(u, v, -1.0F, 1.0F), 0.0F, 0.0F);
        quads.add(createQuad(sprite, tintIndex, a, b, c, d, normal));
        // The back quad reverses the winding (a, d, c, b) and flips the normal, making the plane
        // visible from both sides.
        quads.add(createQuad(sprite, tintIndex, a, d, c, b, normal.scale(-1.0F)));
    }

    private static Vec3 point(Vec3 u, Vec3 v, float x, float y) {
        return CENTER.add(u.scale(x)).add(v.scale(y));
    }

    private static BakedQuad createQuad(TextureAtlasSprite sprite,
                                        int tintIndex,
                                        Vertex a,
                                        Vertex b,
                                        Vertex c,
                                        Vertex d,
                                        Vec3 normal) {
        // Five floats per vertex: x, y, z, u, v, in the order a, b, c, d.
        float[] vertices = {
                a.position().x(), a.position().y(), a.position().z(), a.u(), a.v(),
                b.position().x(), b.position().y(), b.position().z(), b.u(), b.v(),
                c.position().x(), c.position().y(), c.position().z(), c.u(), c.v(),
                d.position().x(), d.position().y(), d.position().z(), d.u(), d.v()
        };
        return QuadBuilderAdapter.create(sprite, tintIndex, nearestDirection(normal), vertices, normal.x(), normal.y(), normal.z());
    }

    private static Direction nearestDirection(Vec3 n) {
        float x = Math.abs(n.x());
        float y = Math.abs(n.y());
        float z = Math.abs(n.z());
        // Ties go to Y first, then Z, then X. For example, a normal of (0.707, 0, 0.707) passes z
        // >= x and gives SOUTH.
        if (y >= x && y >= z) {
            return n.y() >= 0.0F ? Direction.UP : Direction.DOWN;
        }
        if (z >= x) {
            return n.z() >= 0.0F ? Direction.SOUTH : Direction.NORTH;
        }
        return n.x() >= 0.0F ? Direction.EAST : Direction.WEST;
    }

    private record Vertex(Vec3 position, float u, float v) {
    }

    private record Rotation(float yaw, float pitch, float roll) {
        private static Rotation forVariant(int v) {
            return new Rotation(
                    angle(v, 223, 71),
                    angle(v, 137, 17),
                    angle(v, 89, 149)
            );
        }

        private static float angle(int v, int m, int o) {
            // The angle is (v * m + o) mod 360 degrees, which floorMod keeps non-negative. Variant
            // 0 gives yaw 71, pitch 17 and roll 149; variant 1 gives yaw 294, pitch 154 and roll
            // 238.
            return (float) Math.toRadians(Math.floorMod(v * m + o, 360));
        }

        private Vec3 apply(Vec3 value) {
            // Rotates about X by pitch, then Y by yaw, then Z by roll; changing this order changes
            // every variant.
            return value.rotateX(pitch).rotateY(yaw).rotateZ(roll);
        }
    }

    private record Vec3(float x, float y, float z) {
        private Vec3 add(Vec3 o) {
            return new Vec3(x + o.x, y + o.y, z + o.z);
        }

        private Vec3 scale(float f) {
            return new Vec3(x * f, y * f, z * f);
        }

        private Vec3 cross(Vec3 o) {
            return new Vec3(
                    y * o.z - z * o.y,
                    z * o.x - x * o.z,
                    x * o.y - y * o.x
            );
        }

        private Vec3 normalize() {
            // Callers pass the cross product of two perpendicular unit vectors, whose length is
            // already about 1.
            return scale(1.0F / (float) Math.sqrt(x * x + y * y + z * z));
        }

        private Vec3 rotateX(float a) {
            float c = (float) Math.cos(a);
            float s = (float) Math.sin(a);
            return new Vec3(x, y * c - z * s, y * s + z * c);
        }

        private Vec3 rotateY(float a) {
            float c = (float) Math.cos(a);
            float s = (float) Math.sin(a);
            return new Vec3(x * c + z * s, y, -x * s + z * c);
        }

        private Vec3 rotateZ(float a) {
            float c = (float) Math.cos(a);
            float s = (float) Math.sin(a);
            return new Vec3(x * c - y * s, x * s + y * c, z);
        }
    }
}

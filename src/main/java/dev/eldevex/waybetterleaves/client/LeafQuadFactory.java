/*
 * Builds, for each of the six block faces, two crossed flat panels that stand out from the face,
 * each shaped as a three-step pixel staircase that narrows with distance from the block. The
 * public create overloads fill in defaults and call the full version, which validates the depth
 * and calls createFacePanel for each face. That method places the panel centre, scales the two
 * rotated diagonals to fit the face, and passes each diagonal to addPixelRoundedPlane. That method
 * splits the plane into three strips, and addPixelStrip emits a front and a back quad for each
 * strip through createQuad, giving twelve quads per face.
 */
package dev.eldevex.waybetterleaves.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

/** Builds two crossed, pixel-stepped panels per block face from a leaf sprite. */
public final class LeafQuadFactory {
    /**
     * Half-width of an unrotated, unoffset panel along each face axis, in block units; it is also
     * the full outward length at six depth pixels.
     */
    private static final float HALF_FACE_SIZE = 0.4F;
    private static final float MAXIMUM_PANEL_DEPTH = HALF_FACE_SIZE;
    /**
     * Depth in pixels at which a panel reaches its full 0.4-block length; create rejects anything
     * above it or below four.
     */
    private static final int MAXIMUM_DEPTH_PIXELS = 6;
    /**
     * Pushes each panel centre slightly beyond the face so the panel base does not sit exactly in
     * the block surface.
     */
    private static final float FACE_OFFSET = 0.002F;
    private static final int TEXTURE_PIXELS = 16;
    /**
     * V coordinate of the strip row nearest the block (11/16); rows further out move toward
     * smaller V.
     */
    private static final float TEXTURE_BASE_V = 0.6875F;
    /**
     * World distance one offset pixel moves the panel centre, and also how much one offset pixel
     * shrinks the clearance available to the rotated diagonals.
     */
    private static final float BLOCKS_PER_PIXEL = 0.05F;

    private LeafQuadFactory() {
    }

    /**
     * Default panel: centred on the face, full six-pixel depth, no rotation.
     */
    public static EnumMap<Direction, List<BakedQuad>> create(
            TextureAtlasSprite sprite,
            int tintIndex
    ) {
        return create(sprite, tintIndex, 0, 0, MAXIMUM_DEPTH_PIXELS, 0);
    }

    public static EnumMap<Direction, List<BakedQuad>> create(
            TextureAtlasSprite sprite,
            int tintIndex,
            int horizontalPixelOffset,
            int verticalPixelOffset
    ) {
        return create(sprite, tintIndex, horizontalPixelOffset, verticalPixelOffset, MAXIMUM_DEPTH_PIXELS, 0);
    }

    public static EnumMap<Direction, List<BakedQuad>> create(
            TextureAtlasSprite sprite,
            int tintIndex,
            int horizontalPixelOffset,
            int verticalPixelOffset,
            int depthPixels
    ) {
        return create(
                sprite,
                tintIndex,
                horizontalPixelOffset,
                verticalPixelOffset,
                depthPixels,
                0
        );
    }

    /**
     * Returns a map with an entry for every Direction, each holding an unmodifiable list of twelve
     * quads; the same offsets, depth and rotation apply to all faces.
     */
    public static EnumMap<Direction, List<BakedQuad>> create(
            TextureAtlasSprite sprite,
            int tintIndex,
            int horizontalPixelOffset,
            int verticalPixelOffset,
            int depthPixels,
            int rotationDegrees
    ) {
        // Rejects depths outside 4 to 6 before any quad is built, so a bad call never yields a
        // partly filled map.
        if (depthPixels < 4 || depthPixels > MAXIMUM_DEPTH_PIXELS) {
            throw new IllegalArgumentException("Panel depth must be between four and six pixels");
        }
        var quads = new EnumMap<Direction, List<BakedQuad>>(Direction.class);
        for (var face : Direction.values()) {
            quads.put(face, createFacePanel(
                    sprite,
                    tintIndex,
                    face,
                    horizontalPixelOffset,
                    verticalPixelOffset,
                    depthPixels,
                    rotationDegrees
            ));
        }
        return quads;
    }

    private static List<BakedQuad> createFacePanel(
            TextureAtlasSprite sprite,
            int tintIndex,
            Direction face,
            int horizontalPixelOffset,
            int verticalPixelOffset,
            int depthPixels,
            int rotationDegrees
    ) {
        var out = Vec3.from(face);
        // Basis axes depend only on the face axis, so both faces of an axis share u and v, and a
        // positive horizontal offset moves the panels on opposite faces in the same world
        // direction.
        var basis = Basis.forFace(face);
        // The centre starts at the block middle, moves out 0.502 along the face normal, then 0.05
        // per offset pixel along u and v; for offset (2, -1) on UP the centre is (0.6, 1.002,
        // 0.45).
        var center = new Vec3(0.5F, 0.5F, 0.5F)
                .add(out.scale(0.5F + FACE_OFFSET))
                .add(basis.u().scale(horizontalPixelOffset * BLOCKS_PER_PIXEL))
                .add(basis.v().scale(verticalPixelOffset * BLOCKS_PER_PIXEL));
        // Outward length scales linearly with depth pixels: 0.4 at six, about 0.333 at five, about
        // 0.267 at four.
        var depth = out.scale(MAXIMUM_PANEL_DEPTH * depthPixels / MAXIMUM_DEPTH_PIXELS);
        // Keep the rotated diagonals inside the block face when the panel is offset.
        var rotation = (float) Math.toRadians(rotationDegrees);
        var cos = (float) Math.cos(rotation);
        var sin = (float) Math.sin(rotation);
        var maxOffset = Math.max(
                Math.abs(horizontalPixelOffset),
                Math.abs(verticalPixelOffset)
        );
        // Room from the shifted centre to the face edge along the worse axis: 0.498 with no
        // offset, 0.398 with a two-pixel offset.
        var geometryClearance = 0.5F
                - BLOCKS_PER_PIXEL * maxOffset
                - FACE_OFFSET;
        // A diagonal reaches at most panelScale*(|cos|+|sin|) along u or v, so dividing the
        // clearance by that sum keeps the tips inside the face; at 0° with no offset the 0.4 cap
        // wins, while at 45° the scale drops to about 0.352 so the tips reach 0.498.
        var panelScale = Math.min(
                MAXIMUM_PANEL_DEPTH,
                geometryClearance / (Math.abs(cos) + Math.abs(sin))
        );
        // At 0° the diagonals are u+v and u−v, perpendicular to each other; the rotation turns
        // both together within the face plane.
        var firstDiagonal = basis.u().scale(cos - sin)
                .add(basis.v().scale(sin + cos))
                .scale(panelScale);
        var secondDiagonal = basis.u().scale(cos + sin)
                .add(basis.v().scale(sin - cos))
                .scale(panelScale);

        // Two planes × three strips × front and back sides.
        var quads = new ArrayList<BakedQuad>(12);
        addPixelRoundedPlane(quads, sprite, tintIndex, center, depth, firstDiagonal, depthPixels);
        addPixelRoundedPlane(quads, sprite, tintIndex, center, depth, secondDiagonal, depthPixels);
        return List.copyOf(quads);
    }

    private static void addPixelRoundedPlane(
            List<BakedQuad> quads,
            TextureAtlasSprite sprite,
            int tintIndex,
            Vec3 center,
            Vec3 depth,
            Vec3 diagonal,
            int depthPixels
    ) {
        // Depth lies along the face normal and the diagonal lies in the face plane, so their cross
        // product is perpendicular to the panel.
        var normal = depth.cross(diagonal).normalize();
        // Strip boundaries split the depth into roughly thirds: at depth 6 the strips span pixels
        // 0–2, 2–4 and 4–6, at depth 5 they span 0–2, 2–4 and 4–5, and at depth 4 they span 0–2,
        // 2–3 and 3–4.
        var firstCornerRank = (depthPixels + 2) / 3;
        var secondCornerRank = (2 * depthPixels + 2) / 3;
        // Insets of 0, 2 and 5 texels narrow the strips as they get further from the block, giving
        // the stepped outline.
        addPixelStrip(quads, sprite, tintIndex, center, depth, diagonal, normal,
                depthPixels, 0, firstCornerRank, 0);
        addPixelStrip(quads, sprite, tintIndex, center, depth, diagonal, normal,
                depthPixels, firstCornerRank, secondCornerRank, 2);
        addPixelStrip(quads, sprite, tintIndex, center, depth, diagonal, normal,
                depthPixels, secondCornerRank, depthPixels, 5);
    }

    private static void addPixelStrip(
            List<BakedQuad> quads,
            TextureAtlasSprite sprite,
            int tintIndex,
            Vec3 center,
            Vec3 depth,
            Vec3 diagonal,
            Vec3 normal,
            int depthPixels,
            int firstPixel,
            int lastPixel,
            int widthRankInset
    ) {
        // The inset trims the strip on both sides: with inset 2 the U range is 0.125 to 0.875 and
        // the diagonal offset runs from −0.75 to 0.75, while inset 5 gives an offset range of
        // ±0.375.
        var inset = widthRankInset / (float) TEXTURE_PIXELS;
        var firstDiagonal = inset;
        var lastDiagonal = 1.0F - inset;
        var firstDiagonalOffset = firstDiagonal * 2.0F - 1.0F;
        var lastDiagonalOffset = lastDiagonal * 2.0F - 1.0F;
        // Fractions of the full depth vector; at depth 6 the strip covering pixels 2–4 spans 1/3
        // to 2/3 of it.
        var firstDepth = firstPixel / (float) depthPixels;
        var lastDepth = lastPixel / (float) depthPixels;
        // V moves up from the base row by one texel per depth pixel.
        var firstV = TEXTURE_BASE_V - firstPixel / (float) TEXTURE_PIXELS;
        var lastV = TEXTURE_BASE_V - lastPixel / (float) TEXTURE_PIXELS;
        // Vertices a and b lie on the first diagonal edge at the near and far depth, and c and d
        // lie on the last edge, so a-b-c-d walks around the strip outline.
        var a = new PanelVertex(profilePoint(center, diagonal, depth,
                firstDiagonalOffset, firstDepth), firstDiagonal, firstV);
        var b = new PanelVertex(profilePoint(center, diagonal, depth,
                firstDiagonalOffset, lastDepth), firstDiagonal, lastV);
        var c = new PanelVertex(profilePoint(center, diagonal, depth,
                lastDiagonalOffset, lastDepth), lastDiagonal, lastV);
        var d = new PanelVertex(profilePoint(center, diagonal, depth,
                lastDiagonalOffset, firstDepth), lastDiagonal, firstV);

        quads.add(createQuad(sprite, tintIndex, a, b, c, d, normal));
        // Reuses the corners in reverse order with the flipped normal so the strip is visible from
        // both sides.
        quads.add(createQuad(sprite, tintIndex, a, d, c, b, normal.scale(-1.0F)));
    }

    private static Vec3 profilePoint(
            Vec3 center,
            Vec3 diagonal,
            Vec3 depth,
            float diagonalOffset,
            float depthOffset
    ) {
        return center
                .add(diagonal.scale(diagonalOffset))
                .add(depth.scale(depthOffset));
    }

    private static BakedQuad createQuad(
            TextureAtlasSprite sprite,
            int tintIndex,
            PanelVertex a,
            PanelVertex b,
            PanelVertex c,
            PanelVertex d,
            Vec3 normal
    ) {
        // Five floats per vertex, position then U and V, in a, b, c, d order.
        var vertices = new float[] {
                a.position().x(), a.position().y(), a.position().z(), a.u(), a.v(),
                b.position().x(), b.position().y(), b.position().z(), b.u(), b.v(),
                c.position().x(), c.position().y(), c.position().z(), c.u(), c.v(),
                d.position().x(), d.position().y(), d.position().z(), d.u(), d.v(),
        };
        return QuadBuilderAdapter.create(
                sprite,
                tintIndex,
                nearestDirection(normal),
                vertices,
                normal.x(),
                normal.y(),
                normal.z()
        );
    }

    /**
     * Picks the axis with the largest normal component; ties go to Y, then Z, and a zero component
     * counts as positive.
     */
    private static Direction nearestDirection(Vec3 normal) {
        var absoluteX = Math.abs(normal.x());
        var absoluteY = Math.abs(normal.y());
        var absoluteZ = Math.abs(normal.z());
        if (absoluteY >= absoluteX && absoluteY >= absoluteZ) {
            return normal.y() >= 0.0F ? Direction.UP : Direction.DOWN;
        }
        if (absoluteZ >= absoluteX) {
            return normal.z() >= 0.0F ? Direction.SOUTH : Direction.NORTH;
        }
        return normal.x() >= 0.0F ? Direction.EAST : Direction.WEST;
    }

    /**
     * Two unit axes spanning the plane of a face, used as the panel's in-face directions.
     */
    private record Basis(Vec3 u, Vec3 v) {
        private static Basis forFace(Direction face) {
            return switch (face.getAxis()) {
                case X -> new Basis(new Vec3(0.0F, 0.0F, 1.0F), new Vec3(0.0F, 1.0F, 0.0F));
                case Y -> new Basis(new Vec3(1.0F, 0.0F, 0.0F), new Vec3(0.0F, 0.0F, 1.0F));
                case Z -> new Basis(new Vec3(1.0F, 0.0F, 0.0F), new Vec3(0.0F, 1.0F, 0.0F));
            };
        }
    }

    private record PanelVertex(Vec3 position, float u, float v) {
    }

    /**
     * Minimal immutable float vector; every operation returns a new instance.
     */
    private record Vec3(float x, float y, float z) {
        private static Vec3 from(Direction direction) {
            return new Vec3(
                    direction.getStepX(),
                    direction.getStepY(),
                    direction.getStepZ()
            );
        }

        private Vec3 add(Vec3 other) {
            return new Vec3(x + other.x, y + other.y, z + other.z);
        }

        private Vec3 subtract(Vec3 other) {
            return new Vec3(x - other.x, y - other.y, z - other.z);
        }

        private Vec3 scale(float scale) {
            return new Vec3(x * scale, y * scale, z * scale);
        }

        private Vec3 cross(Vec3 other) {
            return new Vec3(
                    y * other.z - z * other.y,
                    z * other.x - x * other.z,
                    x * other.y - y * other.x
            );
        }

        private float length() {
            return (float) Math.sqrt(x * x + y * y + z * z);
        }

        private Vec3 normalize() {
            return scale(1.0F / length());
        }
    }
}

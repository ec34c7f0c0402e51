/*
 * Wraps a leaf block's baked model so that each placed block gets one extra part of generated
 * panel quads alongside its original parts. On construction, it samples the original model once
 * with a fixed seed to find the texture and tint to copy and whether it has any face-bound quads.
 * The 27 generated quad variants are shared across all models with the same appearance through a
 * static cache. Per position, collectParts computes which of the six faces border open space.
 * BushyPart then returns, for each visible side, the quads of one variation chosen by hashing the
 * block's position seed with that side.
 */
package dev.eldevex.waybetterleaves.client;

import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TriState;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;

/**
 * Baked-model delegate that supplements a leaf model with procedural quads.
 */
public final class WayBetterLeavesModel extends DelegateBlockStateModel {
    /**
     * A 3-by-3 grid of offsets around the centre; combined with the three depths this yields 27
     * variations.
     */
    private static final int[][] PANEL_OFFSETS = {
            {0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1},
            {-1, -1}, {1, -1}, {-1, 1}, {1, 1}
    };
    private static final int[] PANEL_DEPTHS = {4, 5, 6};
    private static final int[] PANEL_ROTATIONS = {-12, -6, 0, 6, 12};
    /**
     * Declared after the arrays above because static initialisation runs in textual order and
     * createPanelVariations reads them.
     */
    private static final List<PanelVariation> PANEL_VARIATIONS = createPanelVariations();

    /**
     * Keyed by sprite and tint, so models sharing an appearance reuse one list; each list entry
     * maps a direction to that variation's quads.
     */
    private static final Map<ModelAppearance, List<EnumMap<Direction, List<BakedQuad>>>> GEOMETRY_CACHE =
            new HashMap<>();

    private final List<EnumMap<Direction, List<BakedQuad>>> extraQuadVariants;
    private final boolean followsDirectionalQuads;

    public WayBetterLeavesModel(BlockStateModel originalModel) {
        super(originalModel);
        List<BlockStateModelPart> parts = new ArrayList<>();
        // The fixed seed makes the sampled parts, and with them the resolved appearance and the
        // directional-quad flag, the same on every construction.
        originalModel.collectParts(RandomSource.create(42L), parts);
        ModelAppearance appearance = ModelAppearance.resolve(originalModel, parts);
        this.extraQuadVariants = GEOMETRY_CACHE.computeIfAbsent(
                appearance, WayBetterLeavesModel::createQuadVariants);
        // True when any sampled part has quads tied to a face; BushyPart then only adds quads on
        // sides where the original model has quads too.
        this.followsDirectionalQuads = hasDirectionalQuads(parts);
    }

    /**
     * Clears cached appearance-specific generated geometry.
     */
    public static void clearGeometryCache() {
        GEOMETRY_CACHE.clear();
    }

    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state,
                             RandomSource random, List<BlockStateModelPart> parts) {
        // Index where this model's own parts begin, since the list may already hold earlier
        // entries; BushyPart copies only from here on.
        int start = parts.size();
        delegate.collectParts(level, pos, state, random, parts);
        int visibleFaces = visibleFaces(level, pos, state);
        // Per-position seed, so the variation picked for a given side stays the same each time
        // that position is built.
        long seed = state.getSeed(pos);
        // Appended after the original parts, which stay in the list, so the generated quads
        // supplement the model rather than replace it.
        parts.add(new BushyPart(extraQuadVariants, seed, visibleFaces,
                followsDirectionalQuads, parts, start));
    }

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
        // Adds only the original parts; without a level and position there is no culling mask or
        // seed, so no generated quads appear here.
        delegate.collectParts(random, parts);
    }

    /**
     * Only face-bound lists are checked; quads under the null side do not count.
     */
    private static boolean hasDirectionalQuads(List<BlockStateModelPart> parts) {
        for (BlockStateModelPart part : parts) {
            for (Direction direction : Direction.values()) {
                if (!part.getQuads(direction).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int visibleFaces(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        // With culling off, all six bits are set (0b111111 = 63), so every side is treated as
        // visible.
        if (!WayBetterLeavesConfig.culling()) {
            return 0b111111;
        }
        int visibleFaces = 0;
        for (Direction side : Direction.values()) {
            BlockPos neighborPos = pos.relative(side);
            BlockState neighbor = level.getBlockState(neighborPos);
            // Since && binds tighter than ||, a blacklisted neighbour always leaves the face
            // visible; otherwise the face is visible only when the neighbour is not a leaf, has no
            // sturdy face toward this block, and this state does not skip rendering against it.
            // Example: air above sets the UP bit, 1 << 1 = 2.
            if (WayBetterLeavesConfig.isBlacklisted(
                    BuiltInRegistries.BLOCK.getKey(neighbor.getBlock()))
                    || !LeafModelDiscovery.isLeaf(neighbor)
                    && !neighbor.isFaceSturdy(level, neighborPos, side.getOpposite())
                    && !state.skipRendering(neighbor, side)) {
                visibleFaces |= faceBit(side);
            }
        }
        return visibleFaces;
    }

    private static List<EnumMap<Direction, List<BakedQuad>>> createQuadVariants(
            ModelAppearance appearance) {
        // One EnumMap per PANEL_VARIATIONS entry, in the same order, so an index from
        // variationIndex selects the matching variation.
        return PANEL_VARIATIONS.stream()
                .map(variation -> LeafQuadFactory.create(appearance.sprite(), appearance.tintIndex(),
                        variation.horizontalPixelOffset(), variation.verticalPixelOffset(),
                        variation.depthPixels(), variation.rotationDegrees()))
                .toList();
    }

    static int variationIndex(long seed, @Nullable Direction side) {
        // Side null and DOWN both multiply the constant by 1 and so give the same index; each
        // other side adds a different multiple to the seed.
        long mixed = seed + 0x9E3779B97F4A7C15L * ((side == null ? 0 : side.ordinal()) + 1L);
        // Multiply-xorshift steps spread the seed's bits across the whole value; Long.hashCode
        // then folds the high and low halves, and floorMod keeps the result in 0 to 26 even for
        // negative hashes.
        mixed = (mixed ^ (mixed >>> 30)) * 0xBF58476D1CE4E5B9L;
        mixed = (mixed ^ (mixed >>> 27)) * 0x94D049BB133111EBL;
        mixed ^= mixed >>> 31;
        return Math.floorMod(Long.hashCode(mixed), PANEL_VARIATIONS.size());
    }

    static int faceBit(Direction side) {
        // Bit i stands for direction ordinal i: DOWN 1, UP 2, NORTH 4, SOUTH 8, WEST 16, EAST 32.
        return 1 << side.ordinal();
    }

    private static List<PanelVariation> createPanelVariations() {
        List<PanelVariation> variations = new ArrayList<>();
        int index = 0;
        for (int depth : PANEL_DEPTHS) {
            for (int[] offset : PANEL_OFFSETS) {
                // The rotation slot is (index * 3 + depth) mod 5: index 0 at depth 4 gives 4, so
                // 12 degrees; index 1 gives 7 mod 5 = 2, so 0; index 2 gives 10 mod 5 = 0, so -12.
                int rotation = PANEL_ROTATIONS[
                        Math.floorMod((index * 3) + depth, PANEL_ROTATIONS.length)];
                variations.add(new PanelVariation(offset[0], offset[1], depth, rotation));
                index++;
            }
        }
        return List.copyOf(variations);
    }

    private record PanelVariation(int horizontalPixelOffset, int verticalPixelOffset,
                                  int depthPixels, int rotationDegrees) {
    }

    /**
     * Preserves the exact texture and tint used by the original leaf model.
     */
    private record ModelAppearance(TextureAtlasSprite sprite, int tintIndex) {
        private static ModelAppearance resolve(BlockStateModel model,
                                               List<BlockStateModelPart> parts) {
            // Prefers a quad drawn with the particle sprite, compared by identity, so the panels
            // match it; failing that it takes the first quad found; with no quads at all it falls
            // back to the particle sprite and tint index -1.
            TextureAtlasSprite particle = model.particleMaterial().sprite();
            BakedQuad matching = findQuad(parts, particle, true);
            if (matching == null) {
                matching = findQuad(parts, particle, false);
            }
            return matching == null
                    ? new ModelAppearance(particle, -1)
                    : new ModelAppearance(
                    matching.materialInfo().sprite(), matching.materialInfo().tintIndex());
        }

        /**
         * Scans each part's six face lists in Direction order, then its unculled list, and returns
         * the first quad accepted, or null when none is.
         */
        private static @Nullable BakedQuad findQuad(List<BlockStateModelPart> parts,
                                                    TextureAtlasSprite particle, boolean requireParticle) {
            for (BlockStateModelPart part : parts) {
                for (Direction direction : Direction.values()) {
                    for (BakedQuad quad : part.getQuads(direction)) {
                        if (!requireParticle
                                || quad.materialInfo().sprite() == particle) {
                            return quad;
                        }
                    }
                }
                for (BakedQuad quad : part.getQuads(null)) {
                    if (!requireParticle
                            || quad.materialInfo().sprite() == particle) {
                        return quad;
                    }
                }
            }
            return null;
        }
    }

    private static final class BushyPart implements BlockStateModelPart {
        private final List<EnumMap<Direction, List<BakedQuad>>> variants;
        private final long seed;
        private final int visibleFaces;
        private final boolean followsDirectionalQuads;
        private final List<BlockStateModelPart> originalParts;
        private final Material.Baked particleMaterial;
        private final int materialFlags;

        private BushyPart(List<EnumMap<Direction, List<BakedQuad>>> variants, long seed,
                          int visibleFaces, boolean followsDirectionalQuads,
                          List<BlockStateModelPart> originalParts, int originalStart) {
            this.variants = variants;
            this.seed = seed;
            this.visibleFaces = visibleFaces;
            this.followsDirectionalQuads = followsDirectionalQuads;
            // Immutable copy of only this position's original parts, taken at construction.
            this.originalParts = List.copyOf(originalParts.subList(originalStart, originalParts.size()));
            // Requires the first variant to hold at least one NORTH quad, or get throws; that
            // quad's sprite and flags serve for the whole part.
            BakedQuad quad = variants.get(0).get(Direction.NORTH).get(0);
            this.particleMaterial = new Material.Baked(quad.materialInfo().sprite(), false);
            this.materialFlags = quad.materialInfo().flags();
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction side) {
            // Every generated quad is face-bound, so the null side gets nothing, and neither does
            // a side whose bit is clear in the mask.
            if (side == null || (visibleFaces & faceBit(side)) == 0) {
                return List.of();
            }
            // Leaves a side empty when the original model uses face-bound quads but has none on
            // this side at this position.
            if (followsDirectionalQuads && !hasOriginalQuads(side)) {
                return List.of();
            }
            // Each side picks its own variation, so one block may mix panel shapes across its
            // faces; the chosen quads pass through LeafQuadLighting.apply before being returned.
            return LeafQuadLighting.apply(
                    variants.get(variationIndex(seed, side)).get(side));
        }

        private boolean hasOriginalQuads(Direction side) {
            for (BlockStateModelPart part : originalParts) {
                if (!part.getQuads(side).isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean useAmbientOcclusion() {
            // Read from the configuration on every call rather than stored in the part.
            return WayBetterLeavesConfig.ambientOcclusion();
        }

        @Override
        public TriState ambientOcclusion() {
            return WayBetterLeavesConfig.ambientOcclusion() ? TriState.TRUE : TriState.FALSE;
        }

        @Override
        public Material.Baked particleMaterial() {
            return particleMaterial;
        }

        @Override
        public int materialFlags() {
            return materialFlags;
        }
    }
}

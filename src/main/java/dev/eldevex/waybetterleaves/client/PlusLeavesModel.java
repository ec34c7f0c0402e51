/*
 * Wraps a block-state model and adds one extra part of bushy quads after the wrapped model's own
 * parts, but only where the block may have a face showing. At construction it collects the wrapped
 * model's parts and picks a representative sprite and tint from them. The quad variants are built
 * lazily, the first time a positioned render asks for them. They are stored in a static cache
 * shared by all instances, so models with the same generated sprite and tint reuse one set of
 * quads. Each block position picks its variant by hashing the state's position seed.
 */
package dev.eldevex.waybetterleaves.client;

import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
 * Leaf model delegate that appends an extra part with bushy quads, picking one
 * cached variant per block position.
 */
public final class PlusLeavesModel extends DelegateBlockStateModel {
    /**
     * Keyed by the generated sprite and tint, not by the original appearance; computeIfAbsent on
     * this map builds each entry at most once while it is present.
     */
    private static final Map<Appearance, List<List<BakedQuad>>> CACHE = new ConcurrentHashMap<>();
    private final Appearance appearance;
    /**
     * Null until variants() first runs; volatile so the double-checked initialisation publishes a
     * fully built list to other readers.
     */
    private volatile List<List<BakedQuad>> variants;

    public PlusLeavesModel(BlockStateModel originalModel) {
        super(originalModel);
        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fixed seed makes the part list, and so the resolved appearance, the same every time
        // for models whose parts are chosen at random.
        originalModel.collectParts(RandomSource.create(42L), parts);
        appearance = Appearance.resolve(originalModel, parts);
    }
    /**
     * Only empties the shared map; instances that already filled their variants field keep using
     * those lists.
     */
    public static void clearGeometryCache() {
        CACHE.clear();
    }

    @Override public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts) {
        delegate.collectParts(level, pos, state, random, parts);
        // state.getSeed(pos) depends on the position, so a given block always gets the same
        // variant on every rebuild.
        if (hasVisibleFace(level, pos, state)) parts.add(new PlusPart(variants().get(variationIndex(state.getSeed(pos)))));
    }

    private List<List<BakedQuad>> variants() {
        List<List<BakedQuad>> result = variants;
        // Double-checked locking: the lock is taken only while the field is still null, and the
        // field is read again inside it.
        if (result == null) synchronized (this) {
            result = variants;
            if (result == null) {
                // The bushy quads use the sprite that OpaqueLeafSpriteSource derives from the
                // appearance sprite, and keep the original tint index.
                TextureAtlasSprite generated = OpaqueLeafSpriteSource.resolve(appearance.sprite());
                Appearance bushyAppearance = new Appearance(generated, appearance.tintIndex());
                result = CACHE.computeIfAbsent(bushyAppearance, value -> PlusLeafQuadFactory.createVariants(value.sprite(), value.tintIndex()));
                variants = result;
            }
        }
        return result;
    }

    /**
     * Without level and position there is nothing to cull against or seed from, so this overload
     * returns only the wrapped model's parts.
     */
    @Override public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
        delegate.collectParts(random, parts);
    }

    /**
     * Returns true at the first side that could be seen. For example, a leaf with leaves on all
     * six sides returns false and gets no bushy part.
     */
    private static boolean hasVisibleFace(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        if (!WayBetterLeavesConfig.culling()) return true;
        for (Direction side : Direction.values()) {
            BlockPos neighborPos = pos.relative(side);
            BlockState neighbor = level.getBlockState(neighborPos);
            // A blacklisted neighbour always counts as exposing this side.
            if (WayBetterLeavesConfig.isBlacklisted(BuiltInRegistries.BLOCK.getKey(neighbor.getBlock()))) return true;
            if (!LeafModelDiscovery.isLeaf(neighbor) && !neighbor.isFaceSturdy(level, neighborPos, side.getOpposite()) && !state.skipRendering(neighbor, side)) return true;
        }
        return false;
    }
    /**
     * Used both as the picked look of a model and as the cache key; record equality compares
     * sprite and tint together.
     */
    private record Appearance(TextureAtlasSprite sprite, int tintIndex) {
        /**
         * Prefers a quad drawn with the particle sprite, then any quad at all, and finally falls
         * back to the particle sprite with tint -1.
         */
        private static Appearance resolve(BlockStateModel model, List<BlockStateModelPart> parts) {
            TextureAtlasSprite particle = model.particleMaterial().sprite();
            BakedQuad quad = find(parts, particle, true);
            if (quad == null) quad = find(parts, particle, false);
            return quad == null ? new Appearance(particle, -1) : new Appearance(quad.materialInfo().sprite(), quad.materialInfo().tintIndex());
        }
        @Nullable private static BakedQuad find(List<BlockStateModelPart> parts, TextureAtlasSprite particle, boolean requireParticle) {
            for (BlockStateModelPart part : parts) {
                // Within each part, face-culled quads are scanned in Direction order before the
                // unculled ones, and the first match wins.
                for (Direction direction : Direction.values()) for (BakedQuad quad : part.getQuads(direction)) if (!requireParticle || quad.materialInfo().sprite() == particle) return quad;
                for (BakedQuad quad : part.getQuads(null)) if (!requireParticle || quad.materialInfo().sprite() == particle) return quad;
            }
            return null;
        }
    }

    /**
     * Scrambles the seed with shifts and multiplies so that nearby seeds spread over different
     * variants.
     */
    private static int variationIndex(long seed) {
        long mixed = seed + 0x9E3779B97F4A7C15L;
        mixed = (mixed ^ mixed >>> 30) * 0xBF58476D1CE4E5B9L;
        mixed = (mixed ^ mixed >>> 27) * 0x94D049BB133111EBL;
        mixed ^= mixed >>> 31;
        // floorMod keeps the index in 0..variantCount-1 even for a negative hash; e.g. a hash of
        // -7 with 4 variants gives 1.
        return Math.floorMod(Long.hashCode(mixed), PlusLeafQuadFactory.variantCount());
    }

    /**
     * Extra model part holding one variant's quads; the constructor reads the first quad, so the
     * list must not be empty.
     */
    private static final class PlusPart implements BlockStateModelPart {
        private final List<BakedQuad> quads;
        private final Material.Baked particle;
        private final int flags;

        private PlusPart(List<BakedQuad> quads) {
            this.quads = quads;
            this.particle = new Material.Baked(quads.get(0).materialInfo().sprite(), false);
            this.flags = quads.get(0).materialInfo().flags();
        }

        @Override public List<BakedQuad> getQuads(@Nullable Direction side) {
            // Every quad is returned as unculled, so none are dropped by face culling, and
            // LeafQuadLighting.apply runs on each call.
            return side == null ? LeafQuadLighting.apply(quads) : List.of();
        }

        @Override public boolean useAmbientOcclusion() {
            // Read from config on each call, so a changed setting takes effect when chunks are
            // rebuilt.
            return WayBetterLeavesConfig.ambientOcclusion();
        }

        @Override public TriState ambientOcclusion() {
            return WayBetterLeavesConfig.ambientOcclusion() ? TriState.TRUE : TriState.FALSE;
        }

        @Override public Material.Baked particleMaterial() {
            return particle;
        }

        @Override public int materialFlags() {
            return flags;
        }
    }
}

package dev.eldevex.waybetterleaves.client;

import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TriState;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Keeps the original leaf geometry and applies the mod's culling and lighting settings to it. The
 * classic and plus models are layered on top of this one.
 */
public final class NativeLeavesModel extends DelegateBlockStateModel {
    public NativeLeavesModel(BlockStateModel originalModel) {
        super(originalModel);
    }

    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state,
                             RandomSource random, List<BlockStateModelPart> parts) {
        // Only this block's delegate parts, from start on, are replaced; earlier entries belong to
        // the caller.
        int start = parts.size();
        delegate.collectParts(level, pos, state, random, parts);
        ModelData visibility = LeafCulling.apply(level, pos, state, ModelData.EMPTY);
        for (int index = start; index < parts.size(); index++) {
            parts.set(index, new NativePart(parts.get(index), visibility));
        }
    }

    /**
     * The position-free path returns the original parts, which the other models read their
     * appearance from.
     */
    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
        delegate.collectParts(random, parts);
    }

    /**
     * An original part whose culled sides are empty and whose other quads carry the configured
     * lighting.
     */
    private record NativePart(BlockStateModelPart original, ModelData visibility) implements BlockStateModelPart {
        @Override
        public List<BakedQuad> getQuads(@Nullable Direction side) {
            return LeafCulling.shouldRender(visibility, side)
                    ? LeafQuadLighting.apply(original.getQuads(side))
                    : List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return WayBetterLeavesConfig.ambientOcclusion();
        }

        @Override
        public TriState ambientOcclusion() {
            return WayBetterLeavesConfig.ambientOcclusion() ? TriState.TRUE : TriState.FALSE;
        }

        @Override
        public Material.Baked particleMaterial() {
            return original.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return original.materialFlags();
        }
    }
}

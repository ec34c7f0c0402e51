/*
 * Builds a six-bit mask of which faces of a block should be drawn, stores it in the block's model
 * data, and then answers per-face render queries from that mask. apply must run first: data
 * without a mask makes shouldRender draw every face. With culling disabled in the config, the
 * model data passes through unchanged.
 */
package dev.eldevex.waybetterleaves.client;

import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * Computes per-face visibility for an individual leaf block.
 */
final class LeafCulling {
    /**
     * Bit n stands for the face whose Direction ordinal is n, and a set bit means that face is
     * drawn.
     */
    private static final ModelProperty<Integer> VISIBLE_FACES = new ModelProperty<>();

    private LeafCulling() {
    }

    static ModelData apply(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        if (!WayBetterLeavesConfig.culling()) {
            return modelData;
        }

        int visibleFaces = 0;
        for (Direction side : Direction.values()) {
            BlockPos neighborPos = pos.relative(side);
            BlockState neighbor = level.getBlockState(neighborPos);
            if (isVisible(level, neighborPos, state, neighbor, side)) {
                visibleFaces |= faceBit(side);
            }
        }

        return modelData.derive()
            .with(VISIBLE_FACES, visibleFaces)
            .build();
    }

    static boolean shouldRender(ModelData modelData, @Nullable Direction side) {
        Integer visibleFaces = modelData.get(VISIBLE_FACES);
        // Data that never went through apply, or was built with culling off, has no mask.
        if (visibleFaces == null) {
            return true;
        }

        // A null side means a quad not tied to a face, which is drawn while any face is visible,
        // so a mask of 0 hides it.
        return side == null
            ? visibleFaces != 0
            : (visibleFaces & faceBit(side)) != 0;
    }

    private static boolean isVisible(
        BlockAndTintGetter level,
        BlockPos neighborPos,
        BlockState state,
        BlockState neighbor,
        Direction side
    ) {
        // Blacklisted neighbours keep the face visible even if they are leaves or solid.
        if (WayBetterLeavesConfig.isBlacklisted(
            BuiltInRegistries.BLOCK.getKey(neighbor.getBlock())
        )) {
            return true;
        }

        // Faces shared between two leaf blocks are always culled.
        if (LeafModelDiscovery.isLeaf(neighbor)) {
            return false;
        }

        // Otherwise the face shows only if the neighbour's touching face is not sturdy and the
        // state's own skip check does not hide it.
        return !neighbor.isFaceSturdy(level, neighborPos, side.getOpposite())
            && !state.skipRendering(neighbor, side);
    }

    private static int faceBit(Direction side) {
        // For example, NORTH (ordinal 2) gives 4.
        return 1 << side.ordinal();
    }
}

// Stand-in for Minecraft's BlockState. Every drawn block is a full cube, so each face is sturdy.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;

public final class BlockState {
    private final Block block;
    private final RenderShape renderShape;

    public BlockState(Block block, RenderShape renderShape) {
        this.block = block;
        this.renderShape = renderShape;
    }

    public Block getBlock() {
        return block;
    }

    public RenderShape getRenderShape() {
        return renderShape;
    }

    public boolean is(BlockTags tag) {
        return tag.contains(block);
    }

    /** Mixes the position into a seed, the same for every call with that position. */
    public long getSeed(BlockPos pos) {
        long seed = (pos.x() * 3129871L) ^ (pos.z() * 116129781L) ^ pos.y();
        return seed * seed * 42317861L + seed * 11L >> 16;
    }

    public boolean isFaceSturdy(BlockAndTintGetter level, BlockPos pos, Direction side) {
        return renderShape == RenderShape.MODEL;
    }

    /** No stand-in block hides its faces against a neighbour. */
    public boolean skipRendering(BlockState neighbor, Direction side) {
        return false;
    }
}

// Stand-in for Minecraft's Block: a full cube with one state; INVISIBLE blocks (air) are not drawn.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    public Block(RenderShape renderShape) {
        defaultState = new BlockState(this, renderShape);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }
}

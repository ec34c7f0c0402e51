// Stand-in for Minecraft's LeavesBlock: a model-drawn leaf block.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock() {
        super(RenderShape.MODEL);
    }
}

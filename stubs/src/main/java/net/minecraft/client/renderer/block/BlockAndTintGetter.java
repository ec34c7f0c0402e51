// Stand-in for the client's BlockAndTintGetter, which block models read the level through.
package net.minecraft.client.renderer.block;

public interface BlockAndTintGetter extends net.minecraft.world.level.BlockAndTintGetter {
}

// Stand-in for Minecraft's block tags: a tag is the set of blocks added to it.
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final BlockTags LEAVES = new BlockTags();

    private final Set<Block> blocks = new HashSet<>();

    private BlockTags() {
    }

    public void add(Block block) {
        blocks.add(block);
    }

    public boolean contains(Block block) {
        return blocks.contains(block);
    }
}

/*
 * Registers blocks straight into the block registry and the leaves tag, then checks how leaves are
 * found. isLeaf accepts a block by its class, by the tag or by its id path, but only when it is
 * drawn from a model. isBushyLeaf also turns away blacklisted ids.
 */
package dev.eldevex.waybetterleaves.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RenderShape;

import org.junit.jupiter.api.Test;

class LeafModelDiscoveryTest {
    private static Block register(String id, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.tryParse(id), block);
    }

    @Test
    void leavesAreFoundByClassTagOrNameAndOnlyWhenDrawnFromAModel() {
        // The id does not look like a leaf, so only the tag can make it one.
        Block tagged = register("mod:canopy", new Block(RenderShape.MODEL));
        BlockTags.LEAVES.add(tagged);
        // From these expected values: leaf and leaves count as the whole path or as its last
        // _-separated word, while leafy and leaves_pile do not. An INVISIBLE render shape rules
        // out even a leaves name.
        Map<Block, Boolean> expected = Map.of(
                register("mod:bush", new LeavesBlock()), true,
                tagged, true,
                register("mod:leaf", new Block(RenderShape.MODEL)), true,
                register("mod:leaves", new Block(RenderShape.MODEL)), true,
                register("mod:hedge_leaf", new Block(RenderShape.MODEL)), true,
                register("mod:dense_leaves", new Block(RenderShape.MODEL)), true,
                register("mod:leafy", new Block(RenderShape.MODEL)), false,
                register("mod:leaves_pile", new Block(RenderShape.MODEL)), false,
                register("mod:ghost_leaves", new Block(RenderShape.INVISIBLE)), false);
        // The block id is the message, so a failure names its case.
        expected.forEach((block, leaf) -> assertEquals(leaf, LeafModelDiscovery.isLeaf(block.defaultBlockState()),
                BuiltInRegistries.BLOCK.getKey(block).toString()));
    }

    @Test
    void blacklistedLeavesAreNotBushy() {
        // A LeavesBlock that is not blacklisted is bushy.
        assertTrue(LeafModelDiscovery.isBushyLeaf(register("mod:oak_leaves", new LeavesBlock()).defaultBlockState()));
        // spawn:fallen_leaves is on the default blacklist. Its name still makes it a leaf, but it
        // is not bushy.
        Block blacklisted = register("spawn:fallen_leaves", new Block(RenderShape.MODEL));
        assertTrue(LeafModelDiscovery.isLeaf(blacklisted.defaultBlockState()));
        assertFalse(LeafModelDiscovery.isBushyLeaf(blacklisted.defaultBlockState()));
    }
}

/*
 * Decides which block states count as leaves, judging only from each block's default state, so
 * every state of a block gets the same answer. A block qualifies if it renders as a model and is
 * either a LeavesBlock, tagged as leaves, or has a registry path of leaf or leaves or one ending
 * in _leaf or _leaves. isBushyLeaf also excludes blacklisted ids, and isLeaf does not.
 */
package dev.eldevex.waybetterleaves.client;

import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public final class LeafModelDiscovery {
    private LeafModelDiscovery() {
    }

    public static boolean isBushyLeaf(BlockState state) {
        Block block = state.getBlock();
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return isLeaf(block, id) && !WayBetterLeavesConfig.isBlacklisted(id);
    }

    public static boolean isLeaf(BlockState state) {
        Block block = state.getBlock();
        return isLeaf(block, BuiltInRegistries.BLOCK.getKey(block));
    }

    private static boolean isLeaf(Block block, Object id) {
        // Blocks whose default state does not render as a model are rejected first, even if they
        // are tagged as leaves.
        if (block.defaultBlockState().getRenderShape() != RenderShape.MODEL) {
            return false;
        }

        if (block instanceof LeavesBlock || block.defaultBlockState().is(BlockTags.LEAVES)) {
            return true;
        }

        // Name fallback, matched in lowercase against the part after the colon. For example,
        // "betterend:tenanea_outer_leaves" yields "tenanea_outer_leaves", which matches through
        // the _leaves suffix.
        String fullId = id.toString().toLowerCase(Locale.ROOT);
        String path = fullId.substring(fullId.indexOf(':') + 1);
        return path.equals("leaf") || path.equals("leaves") || path.endsWith("_leaf") || path.endsWith("_leaves");
    }
}

/*
 * Checks the config's static accessors in a JVM where no config file is read: the default value of
 * each option, the syntax accepted for block ids, and exact matching against the blacklist.
 */
package dev.eldevex.waybetterleaves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** Runs in its own JVM, where the config is never loaded. */
class WayBetterLeavesConfigTest {
    @Test
    void defaultsAnswerBeforeTheConfigIsLoaded() {
        assertEquals(WayBetterLeavesConfig.LeafType.PLUS, WayBetterLeavesConfig.type());
        assertTrue(WayBetterLeavesConfig.enabled());
        assertFalse(WayBetterLeavesConfig.ambientOcclusion());
        assertFalse(WayBetterLeavesConfig.directionalShading());
        assertTrue(WayBetterLeavesConfig.culling());
        assertEquals(WayBetterLeavesConfig.defaultBlacklist(), WayBetterLeavesConfig.blacklist());
    }

    @Test
    void blockIdsAreALowercaseNamespaceAndPath() {
        // A namespace may hold dots and dashes, and a path may hold slashes.
        for (String valid : List.of("minecraft:oak_leaves", "my.mod-1:trees/big_leaves")) {
            assertTrue(WayBetterLeavesConfig.isValidBlockId(valid), valid);
        }
        // These fail for uppercase letters in either half, a missing colon, a slash in the
        // namespace, an empty namespace or path, a second colon, and a space.
        for (String invalid : List.of("Oak_Leaves", "oak_leaves", "a/b:c", "mod:Leaves", "mod:", ":leaves", "a:b:c", "mod: leaves")) {
            assertFalse(WayBetterLeavesConfig.isValidBlockId(invalid), invalid);
        }
    }

    @Test
    void theBlacklistMatchesWholeIdsExactly() {
        // spawn:fallen_leaves is on the default blacklist, which blacklist() returns here. A
        // longer path, a shorter path and the same path in another namespace do not match.
        assertTrue(WayBetterLeavesConfig.isBlacklisted(Identifier.fromNamespaceAndPath("spawn", "fallen_leaves")));
        for (String other : List.of("spawn:fallen_leaves_2", "spawn:fallen", "minecraft:fallen_leaves")) {
            assertFalse(WayBetterLeavesConfig.isBlacklisted(Identifier.tryParse(other)), other);
        }
    }
}

/*
 * Checks the pack that supplies LabPBR normal and specular maps. It registers only for client
 * resources, sits at the bottom of the pack list, and serves the bundled bushy maps only for _n
 * and _s requests on known leaf textures and on generated opaque sprites. A second test shows a
 * user pack that has its own map winning over it.
 */
package dev.eldevex.waybetterleaves.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.eldevex.waybetterleaves.TestGame;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.SharedConstants;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LabPbrResourcePackTest {
    @TempDir
    Path dir;

    /**
     * Reads all of the resource's bytes; try-with-resources closes the stream.
     */
    private static byte[] read(PackResources pack, String id) throws Exception {
        try (InputStream stream = pack.getResource(PackType.CLIENT_RESOURCES, Identifier.tryParse(id)).get()) {
            return stream.readAllBytes();
        }
    }

    @Test
    void answersMapsForGeneratedAndDetectedLeafTexturesOnly() throws Exception {
        List<RepositorySource> sources = new ArrayList<>();
        // An event for server data adds no source.
        LabPbrResourcePack.register(new AddPackFindersEvent(PackType.SERVER_DATA, sources::add));
        assertEquals(List.of(), sources);
        LabPbrResourcePack.register(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, sources::add));
        List<Pack> packs = new ArrayList<>();
        // The one client source yields the pack under test.
        sources.get(0).loadPacks(packs::add);
        Pack pack = packs.get(0);
        // Packs above it in the list win over it.
        assertEquals(Pack.Position.BOTTOM, pack.selectionConfig().defaultPosition());
        // The supported formats are the current client resource version range.
        assertEquals(SharedConstants.getCurrentVersion().packVersion(PackType.CLIENT_RESOURCES).minorRange(),
                pack.metadata().supportedFormats());
        PackResources resources = pack.open();
        // Served maps carry no animation section.
        assertNull(resources.getMetadataSection(new MetadataSectionType<>("animation")));

        // The leaf textures have to be set before lookups, because only ids in this set are
        // answered.
        LabPbrResourcePack.setLeafTextures(Set.of(Identifier.fromNamespaceAndPath("minecraft", "block/oak_leaves")));
        byte[] normal = getClass().getResourceAsStream("/assets/waybetterleaves/labpbr/leaves_bushy_n.png").readAllBytes();
        byte[] specular = getClass().getResourceAsStream("/assets/waybetterleaves/labpbr/leaves_bushy_s.png").readAllBytes();
        // oak_leaves with _n gives the bundled normal map, and with _s the specular map.
        assertArrayEquals(normal, read(resources, "minecraft:textures/block/oak_leaves_n.png"));
        assertArrayEquals(specular, read(resources, "minecraft:textures/block/oak_leaves_s.png"));
        // A generated opaque sprite is answered from its path under
        // waybetterleaves:textures/opaque/, even though maple is not in the set.
        assertArrayEquals(normal, read(resources, "waybetterleaves:textures/opaque/othermod/block/maple_leaves_n.png"));
        // No answer for a non-leaf texture, the plain texture without a suffix, an id without
        // textures/, or a leaf path in another namespace.
        for (String id : List.of("minecraft:textures/block/stone_n.png", "minecraft:textures/block/oak_leaves.png",
                "minecraft:block/oak_leaves_n.png", "othermod:textures/block/oak_leaves_n.png")) {
            assertNull(resources.getResource(PackType.CLIENT_RESOURCES, Identifier.tryParse(id)), id);
        }
        // The same id requested as server data gets no answer.
        assertNull(resources.getResource(PackType.SERVER_DATA, Identifier.tryParse("minecraft:textures/block/oak_leaves_n.png")));
    }

    @Test
    void aResourcePackWithItsOwnMapsComesFirst() throws Exception {
        TestGame game = TestGame.start(dir, null);
        // A normal map is added to the user pack after start, so that pack now holds its own map.
        TestGame.leafPng(dir.resolve("resourcepacks/leaves/assets/othermod/textures/block/maple_leaves_n.png"));
        assertTrue(game.run("resource othermod:textures/block/maple_leaves_n.png").contains("from file/leaves"));
        // The user pack has no specular map, so that request still reaches the mod's pack.
        assertTrue(game.run("resource minecraft:textures/block/oak_leaves_s.png").contains("from waybetterleaves_labpbr"));
    }
}

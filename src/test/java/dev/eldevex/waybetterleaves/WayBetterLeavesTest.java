/*
 * Starts the client on a temporary folder with different configs. The tests check which wrapper
 * the bake puts around leaf models, which faces the native model drops against neighbours, how the
 * config sets its lighting, and what the classic and plus models add. Each TestGame.start call
 * overwrites the config file and starts the client again on the same folder, so several setups can
 * run inside one test.
 */
package dev.eldevex.waybetterleaves;

import static dev.eldevex.waybetterleaves.TestGame.model;
import static dev.eldevex.waybetterleaves.TestGame.parts;
import static dev.eldevex.waybetterleaves.TestGame.sidesWithQuads;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.eldevex.waybetterleaves.client.NativeLeavesModel;
import dev.eldevex.waybetterleaves.client.PlusLeavesModel;
import dev.eldevex.waybetterleaves.client.WayBetterLeavesModel;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.TriState;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WayBetterLeavesTest {
    /**
     * These are the four horizontal faces. In the leafOnStoneUnderLeaf setup, up faces a leaf and
     * down faces stone, so these four are the ones left to draw.
     */
    private static final Set<Direction> AROUND = EnumSet.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    @TempDir
    Path dir;

    /** An oak leaf at the origin with a leaf above it, stone below it and air around it. */
    private void leafOnStoneUnderLeaf(String config) throws Exception {
        // Stone is placed below as a solid neighbour, and a second oak leaf is placed above as a
        // leaf neighbour.
        TestGame.start(dir, config).run("place 0 0 0 minecraft:oak_leaves", "place 0 1 0 minecraft:oak_leaves",
                "place 0 -1 0 minecraft:stone");
    }

    private static boolean wrapped(BlockStateModel model) {
        // True for any of the three leaf wrappers, so false means the baked model was left as it
        // was.
        return model instanceof NativeLeavesModel || model instanceof WayBetterLeavesModel || model instanceof PlusLeavesModel;
    }

    @Test
    void startRegistersTheConfigTheScreenFactoryAndTheListeners() throws Exception {
        // Only type is set in the file, yet the file read back contains culling = true, so the
        // written config spells out options that were not given.
        TestGame game = TestGame.start(dir, "type = \"NATIVE\"\n");
        assertEquals(WayBetterLeavesConfig.LeafType.NATIVE, WayBetterLeavesConfig.type());
        assertTrue(game.config().contains("culling = true"), game.config());
        // This command goes through the screen factory registered for the mod.
        assertEquals("opened Way Better Leaves", game.run("config waybetterleaves"));
        assertInstanceOf(NativeLeavesModel.class, model("minecraft:oak_leaves"));
        // The sprite source published the leaf texture, and the pack finder's pack answers for it.
        assertTrue(game.run("resource minecraft:textures/block/oak_leaves_n.png").contains("from waybetterleaves_labpbr"));
    }

    @Test
    void bakeWrapsLeavesPerTypeAndLeavesOtherModelsAlone() throws Exception {
        Map<WayBetterLeavesConfig.LeafType, Class<?>> types = Map.of(WayBetterLeavesConfig.LeafType.NATIVE, NativeLeavesModel.class,
                WayBetterLeavesConfig.LeafType.CLASSIC, WayBetterLeavesModel.class, WayBetterLeavesConfig.LeafType.PLUS, PlusLeavesModel.class);
        for (Map.Entry<WayBetterLeavesConfig.LeafType, Class<?>> type : types.entrySet()) {
            // maple_leaves is blacklisted in every run, so for each type it has to stay unwrapped
            // while oak gets the type's own class and stone is never touched.
            TestGame.start(dir, "type = \"" + type.getKey() + "\"\nblacklist = [\"othermod:maple_leaves\"]\n");
            assertInstanceOf(type.getValue(), model("minecraft:oak_leaves"));
            assertFalse(wrapped(model("minecraft:stone")));
            assertFalse(wrapped(model("othermod:maple_leaves")));
        }
        // A second bake over already wrapped models keeps every one of them.
        IEventBus bus = BusBuilder.builder().build();
        // A private bus lets the test post the bake event directly to a newly built mod instance
        // without a resource reload.
        new WayBetterLeaves(bus, new ModContainer(WayBetterLeaves.MOD_ID, dir.resolve("config")));
        Map<BlockState, BlockStateModel> models = new HashMap<>(Minecraft.getInstance().getBlockStateModels());
        bus.post(new ModelEvent.ModifyBakingResult(new ModelEvent.BakingResult(models)));
        // assertSame compares object identity with the live map, so any model replaced or wrapped
        // a second time would fail here.
        models.forEach((state, model) -> assertSame(Minecraft.getInstance().getBlockStateModels().get(state), model));

        // With enabled = false, the leaf keeps its original model.
        TestGame.start(dir, "enabled = false\n");
        assertFalse(wrapped(model("minecraft:oak_leaves")));
    }

    @Test
    void nativeCullsFacesAgainstLeavesAndSturdyBlocksAndLightsThemFromTheConfig() throws Exception {
        // Both lighting options are turned on, to check that they reach the quads and the part.
        leafOnStoneUnderLeaf("type = \"NATIVE\"\nambientOcclusion = true\ndirectionalShading = true\n");
        List<BlockStateModelPart> parts = parts(0, 0, 0);
        // The native model replaces each original part with one wrapper, so the single part of the
        // oak model stays single.
        assertEquals(1, parts.size());
        assertEquals(AROUND, sidesWithQuads(parts.get(0)));
        BakedQuad.MaterialInfo material = parts.get(0).getQuads(Direction.NORTH).get(0).materialInfo();
        // Both flags come from the config here, not from the original quad.
        assertTrue(material.shade() && material.ambientOcclusion());
        assertTrue(parts.get(0).useAmbientOcclusion());
        assertEquals(TriState.TRUE, parts.get(0).ambientOcclusion());

        // A blacklisted leaf beside it still shows the shared face.
        TestGame.start(dir, "type = \"NATIVE\"\nblacklist = [\"othermod:maple_leaves\"]\n")
                .run("place 0 0 0 minecraft:oak_leaves", "place 1 0 0 othermod:maple_leaves");
        // No leaf above and no stone below here, and the blacklisted maple to the east is not
        // culled against, so all six faces keep quads.
        assertEquals(EnumSet.allOf(Direction.class), sidesWithQuads(parts(0, 0, 0).get(0)));
        material = parts(0, 0, 0).get(0).getQuads(Direction.EAST).get(0).materialInfo();
        // Neither lighting option is set in this config, so both fall back to their defaults,
        // which are off.
        assertFalse(material.shade() || material.ambientOcclusion());
        assertEquals(TriState.FALSE, parts(0, 0, 0).get(0).ambientOcclusion());
    }

    @Test
    void nativeWithCullingOffKeepsAllFaces() throws Exception {
        leafOnStoneUnderLeaf("type = \"NATIVE\"\nculling = false\n");
        // With culling off, the up and down faces stay even though a leaf and stone border them.
        assertEquals(EnumSet.allOf(Direction.class), sidesWithQuads(parts(0, 0, 0).get(0)));
    }

    @Test
    void classicAddsPanelsOnlyOnExposedSidesAndKeepsOneVariationPerPosition() throws Exception {
        leafOnStoneUnderLeaf("type = \"CLASSIC\"\n");
        List<BlockStateModelPart> parts = parts(0, 0, 0);
        // The first part is the culled original and the second holds the added panels.
        assertEquals(2, parts.size());
        assertEquals(AROUND, sidesWithQuads(parts.get(0)));
        BlockStateModelPart panels = parts.get(1);
        assertEquals(AROUND, sidesWithQuads(panels));
        // Each exposed side gets 12 panel quads, the same count LeafQuadFactory makes per face.
        assertEquals(12, panels.getQuads(Direction.WEST).size());
        // Panels sit only on sides and are never unculled.
        assertTrue(panels.getQuads(null).isEmpty());
        for (Direction side : AROUND) {
            // A second collection at the same position must give the same panel lists.
            assertEquals(panels.getQuads(side), parts(0, 0, 0).get(1).getQuads(side));
        }
    }

    @Test
    void plusAddsOneUnculledBushOnTheGeneratedSprite() throws Exception {
        // A null config means the default type, PLUS.
        TestGame.start(dir, null).run("place 0 0 0 minecraft:oak_leaves", "place 5 0 0 othermod:bare_leaves");
        List<BlockStateModelPart> parts = parts(0, 0, 0);
        assertEquals(2, parts.size());
        List<BakedQuad> bush = parts.get(1).getQuads(null);
        // The bush has six quads, all with no cull side.
        assertEquals(6, bush.size());
        // A leaf with a PNG gets the generated sprite, named under the waybetterleaves namespace
        // with opaque/, the texture's namespace and its path.
        assertEquals("waybetterleaves:opaque/minecraft/block/oak_leaves", bush.get(0).materialInfo().sprite().contents().name().toString());
        // No bush quad is tied to a direction, so neighbours never hide it.
        assertEquals(Set.of(), sidesWithQuads(parts.get(1)));
        // bare_leaves has no PNG, so no sprite was generated and the bush keeps the original one.
        assertEquals(MissingTextureAtlasSprite.getLocation(),
                parts(5, 0, 0).get(1).getQuads(null).get(0).materialInfo().sprite().contents().name());
    }

    @Test
    void plusLeafClosedInOnAllSidesGetsNoBushUnlessCullingIsOff() throws Exception {
        TestGame game = TestGame.start(dir, null);
        // Stone above and below and oak leaves on the four horizontal neighbours, found from each
        // side's x and z steps, close the leaf in on every side.
        game.run("place 0 0 0 minecraft:oak_leaves", "place 0 -1 0 minecraft:stone", "place 0 1 0 minecraft:stone");
        for (Direction side : AROUND) {
            game.run("place " + side.getStepX() + " 0 " + side.getStepZ() + " minecraft:oak_leaves");
        }
        // The original part is the only part; no bush is added.
        assertEquals(1, parts(0, 0, 0).size());
        // Turning culling off at runtime, without a restart, brings the bush back on the next
        // collection.
        WayBetterLeavesConfig.setCulling(false);
        assertEquals(2, parts(0, 0, 0).size());
    }
}

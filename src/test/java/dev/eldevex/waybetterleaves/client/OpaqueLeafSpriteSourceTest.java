/*
 * Tests the opaque leaf sprite source by starting a test game in a temporary folder and reading
 * back what it produced. sprite looks an id up in the block atlas, and labPbrAnswers asks which
 * pack serves a texture's _n.png, which shows whether that texture was published. The last test
 * skips the game's reload and runs the decoded source directly against hand-built resource
 * managers.
 */
package dev.eldevex.waybetterleaves.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import dev.eldevex.waybetterleaves.TestGame;
import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpaqueLeafSpriteSourceTest {
    /**
     * Atlas id of the bushy sprite made from oak leaves; the default config makes it, while
     * CLASSIC and disabling leave it absent.
     */
    private static final String BUSHY_OAK = "waybetterleaves:opaque/minecraft/block/oak_leaves";

    @TempDir
    Path dir;

    /**
     * A sprite the atlas lacks still comes back, named as the missing texture, which is how these
     * tests detect that none was made.
     */
    private static SpriteContents sprite(String id) {
        return Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(Identifier.tryParse(id)).contents();
    }

    private static boolean labPbrAnswers(TestGame game, String texture) {
        return game.run("resource " + texture + "_n.png").contains("from waybetterleaves_labpbr");
    }

    @Test
    void classicPublishesTheTexturesOfBlockstatesModelsParentsAndKeysButMakesNoSprites() throws Exception {
        TestGame game = TestGame.start(dir, "type = \"CLASSIC\"\n");
        // Each of these is reached from a blockstate file, a model, a model's parent or a texture
        // key, and each must be published.
        for (String texture : List.of("minecraft:textures/block/oak_leaves", "othermod:textures/block/maple_leaves",
                "othermod:textures/block/maple_particle", "othermod:textures/block/maple_extra",
                "othermod:textures/block/bare_leaves")) {
            assertTrue(labPbrAnswers(game, texture), texture);
        }
        // A texture under builtin/ must stay unpublished.
        assertTrue(!labPbrAnswers(game, "othermod:textures/builtin/generated"));
        // CLASSIC makes no bushy sprite, so the lookup falls back to the missing texture.
        assertEquals(MissingTextureAtlasSprite.getLocation(), sprite(BUSHY_OAK).name());
    }

    @Test
    void bushySpriteIsTwiceTheSizeWithColoursBledIntoTransparentPixelsAndAlphaFromTheMask() throws Exception {
        TestGame.start(dir, null);
        SpriteContents bushy = sprite(BUSHY_OAK);
        NativeImage image = bushy.getOriginalImage();
        assertEquals(32, bushy.width());
        assertEquals(32, image.getHeight());
        // Source pixel (0, 0) is transparent black; inside the mask's disc it takes its neighbours' green.
        assertEquals(0xFF288C1E, image.getPixel(16, 16));
        // The top-left corner lies outside the mask, so its alpha byte stays 0.
        assertEquals(0, image.getPixel(0, 0) >>> 24);
    }

    @Test
    void disabledMakesNothingAndClearsThePublishedTextures() throws Exception {
        TestGame game = TestGame.start(dir, null);
        assertTrue(labPbrAnswers(game, "minecraft:textures/block/oak_leaves"));
        // Disabling is followed by a reload, after which the texture published earlier must be
        // gone from the pack.
        WayBetterLeavesConfig.setEnabled(false);
        game.run("reload");
        assertTrue(!labPbrAnswers(game, "minecraft:textures/block/oak_leaves"));
        assertEquals(MissingTextureAtlasSprite.getLocation(), sprite(BUSHY_OAK).name());
    }

    @Test
    void aMissingOrWronglySizedMaskFailsWithItsMessage() throws Exception {
        TestGame.start(dir, null);
        // Registering into a fresh map lets the test fetch the codec and decode it from an empty
        // JSON object, outside the game's reload.
        Map<Identifier, MapCodec<? extends SpriteSource>> types = new HashMap<>();
        OpaqueLeafSpriteSource.register(new RegisterSpriteSourcesEvent(types));
        SpriteSource source = types.get(Identifier.fromNamespaceAndPath("waybetterleaves", "opaque_leaves")).decode(new JsonObject());
        // Sprites are discarded; only the exception thrown while reading the mask matters.
        SpriteSource.Output ignored = (id, loader) -> { };
        // A resource manager with no packs has no mask, so the run must fail with the missing-mask
        // message.
        assertEquals("Missing bushy leaves mask: waybetterleaves:masks/leaves_bushy.png", assertThrows(
                IllegalStateException.class, () -> source.run(new ResourceManager(List.of()), ignored)).getMessage());

        Path pack = dir.resolve("mask_pack");
        // A pack holding a leaf image at the mask's path makes the mask present but not 32x32.
        TestGame.leafPng(pack.resolve("assets/waybetterleaves/masks/leaves_bushy.png"));
        ResourceManager sixteen = new ResourceManager(List.of(new PathPackResources(
                new PackLocationInfo("mask", Component.literal("mask"), PackSource.DEFAULT, Optional.empty()), pack)));
        assertEquals("Bushy leaves mask must be 32x32 pixels: waybetterleaves:masks/leaves_bushy.png", assertThrows(
                IllegalStateException.class, () -> source.run(sixteen, ignored)).getMessage());
    }
}

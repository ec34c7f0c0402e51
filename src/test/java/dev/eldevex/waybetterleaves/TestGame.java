/*
 * Writes a game folder holding one resource pack of leaf blockstates, models and textures,
 * optionally writes the client config, and then starts the client on that folder through Main. A
 * test calls start first. run then drives the client with text commands, and the static helpers
 * read block states, baked models and collected parts from the running Minecraft instance, so they
 * only work once a game has started. parts collects with a fixed seed, and sidesWithQuads reduces
 * a part to the six directions on which it has quads.
 */
package dev.eldevex.waybetterleaves;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The stand-in client started on a game folder with one resource pack: minecraft:oak_leaves (a
 * variants blockstate, a model with a parent), othermod:maple_leaves (a multipart blockstate whose
 * model names textures by parent, key and custom field) and othermod:bare_leaves (no PNG).
 */
public final class TestGame {
    public final Path dir;
    public final Main main;

    /**
     * Private, so only start creates a game, and start does so only after every pack file and the
     * config exist in dir.
     */
    private TestGame(Path dir) throws Exception {
        this.dir = dir;
        this.main = new Main(dir);
    }

    /** config is the client config file's text, or null for none. */
    public static TestGame start(Path dir, String config) throws Exception {
        Path assets = dir.resolve("resourcepacks/leaves/assets");
        write(assets.resolve("minecraft/blockstates/oak_leaves.json"), "{\"variants\":{\"\":{\"model\":\"minecraft:block/oak_leaves\"}}}");
        write(assets.resolve("minecraft/models/block/oak_leaves.json"), "{\"parent\":\"minecraft:block/leaves\",\"textures\":{\"all\":\"minecraft:block/oak_leaves\"}}");
        write(assets.resolve("minecraft/models/block/leaves.json"), "{\"textures\":{\"particle\":\"#all\"}}");
        write(assets.resolve("othermod/blockstates/maple_leaves.json"), "{\"multipart\":[{\"apply\":{\"model\":\"othermod:block/maple_leaves\"}}]}");
        // The maple model names textures in several ways: a direct id under all, a "#all"
        // reference under overlay, builtin/generated under gen, and extra_texture outside the
        // textures object. Its particle comes from the leaf_base parent.
        write(assets.resolve("othermod/models/block/maple_leaves.json"), "{\"parent\":\"block/leaf_base\",\"textures\":{\"all\":\"othermod:block/maple_leaves\",\"overlay\":\"#all\",\"gen\":\"builtin/generated\"},\"extra_texture\":\"block/maple_extra\"}");
        write(assets.resolve("othermod/models/block/leaf_base.json"), "{\"textures\":{\"particle\":\"othermod:block/maple_particle\"}}");
        write(assets.resolve("othermod/blockstates/bare_leaves.json"), "{\"variants\":{\"\":{\"model\":\"othermod:block/bare_leaves\"}}}");
        // bare_leaves gets a blockstate and a model but no PNG below, so its texture is missing.
        write(assets.resolve("othermod/models/block/bare_leaves.json"), "{\"textures\":{\"all\":\"othermod:block/bare_leaves\"}}");
        // Every third pixel is transparent; the others are opaque green.
        leafPng(assets.resolve("minecraft/textures/block/oak_leaves.png"));
        leafPng(assets.resolve("othermod/textures/block/maple_leaves.png"));
        // With null, no file is written here, so whatever config the client has after startup is
        // what the test sees.
        if (config != null) {
            write(dir.resolve("config/waybetterleaves-client.toml"), config);
        }
        return new TestGame(dir);
    }

    /**
     * Parent folders are created first because writeString fails when they are missing; an
     * existing file is overwritten.
     */
    public static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    public static void leafPng(Path file) throws Exception {
        Files.createDirectories(file.getParent());
        NativeImage image = new NativeImage(16, 16, true);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // A pixel is transparent when x + y is a multiple of three. For example (0,0) and
                // (2,1) are transparent and (1,0) is opaque, which gives diagonal stripes.
                image.setPixel(x, y, (x + y) % 3 == 0 ? 0 : 0xFF288C1E);
            }
        }
        // Writing to a path that already exists replaces that file, which lets a test add maps to
        // a pack after start.
        image.writeToFile(file);
    }

    /** Runs the commands in order and returns the last one's output. */
    public String run(String... commands) {
        // With no commands the result is the empty string.
        String output = "";
        for (String command : commands) {
            output = main.execute(command);
        }
        return output;
    }

    public String config() throws Exception {
        return Files.readString(dir.resolve("config/waybetterleaves-client.toml"));
    }

    public static BlockState state(String id) {
        // Only the default state is returned, so a block with properties is checked in that one
        // state.
        return BuiltInRegistries.BLOCK.getValue(Identifier.tryParse(id)).defaultBlockState();
    }

    public static BlockStateModel model(String id) {
        // The map is read from the live client each time, so after a reload or a second start this
        // returns the newly baked model.
        return Minecraft.getInstance().getBlockStateModels().get(state(id));
    }

    /** The parts the placed block is drawn with, as the renderer collects them. */
    public static List<BlockStateModelPart> parts(int x, int y, int z) {
        Minecraft minecraft = Minecraft.getInstance();
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = minecraft.level.getBlockState(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fresh list means every entry belongs to this block. The fixed seed 42 makes two calls
        // at the same position make the same random choices.
        Minecraft.getInstance().getBlockStateModels().get(state).collectParts(minecraft.level, pos, state, RandomSource.create(42L), parts);
        return parts;
    }

    public static Set<Direction> sidesWithQuads(BlockStateModelPart part) {
        Set<Direction> sides = EnumSet.noneOf(Direction.class);
        // Only the six directions are asked, so unculled quads from getQuads(null) never count
        // toward the result.
        for (Direction side : Direction.values()) {
            if (!part.getQuads(side).isEmpty()) {
                sides.add(side);
            }
        }
        return sides;
    }
}

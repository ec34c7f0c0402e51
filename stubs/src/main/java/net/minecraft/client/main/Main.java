// Stand-in for Minecraft's client start: registers blocks, loads the mods in class-path folders, then runs commands from standard input.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;

public final class Main {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Minecraft minecraft;

    public Main(Path gameDir) throws IOException, ReflectiveOperationException {
        registerBlocks(gameDir);
        List<IEventBus> buses = new ArrayList<>();
        List<PackResources> modPacks = new ArrayList<>();
        // Mods are found only through mods.toml files on the class path, not in a mods folder as
        // NeoForge does.
        for (URL url : Collections.list(Main.class.getClassLoader().getResources(MODS_TOML))) {
            // The class-path folder that holds META-INF/neoforge.mods.toml.
            Path root = Path.of(URI.create(url.toString())).getParent().getParent();
            Config toml;
            try (InputStream stream = url.openStream()) {
                toml = TomlFormat.instance().createParser().parse(new InputStreamReader(stream, StandardCharsets.UTF_8));
            }
            for (Config mod : toml.<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                Class<?> modClass = findModClass(root, modId);
                if (modClass == null || !Arrays.asList(modClass.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT)) {
                    LOGGER.warn("No client @Mod class for mod {}", modId);
                    continue;
                }
                IEventBus bus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(modId, gameDir.resolve("config"));
                // Only a constructor taking exactly (IEventBus, ModContainer) is accepted;
                // NeoForge also allows other argument sets, such as ones with Dist or no arguments
                // at all.
                modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
                mods.put(modId, container);
                buses.add(bus);
                modPacks.add(new PathPackResources(new PackLocationInfo("mod/" + modId, Component.literal(modId),
                        PackSource.BUILT_IN, Optional.empty()), root));
                LOGGER.info("Loaded mod {} ({})", modId, modClass.getName());
            }
        }
        minecraft = new Minecraft(gameDir, buses, modPacks);
    }

    public static void main(String[] args) throws Exception {
        int gameDirIndex = Arrays.asList(args).indexOf("--gameDir");
        // Without a usable --gameDir value the folder is run, where Minecraft's own default is the
        // current folder.
        Main main = new Main(Path.of(gameDirIndex >= 0 && gameDirIndex + 1 < args.length ? args[gameDirIndex + 1] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Runs commands until end of input or a quit line instead of Minecraft's game loop.
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            if (!line.isBlank()) {
                System.out.println(main.execute(line));
            }
        }
    }

    /** air, stone and oak_leaves, then a plain block for each blockstate file in the resource packs. */
    private static void registerBlocks(Path gameDir) {
        register("air", new Block(RenderShape.INVISIBLE));
        register("stone", new Block(RenderShape.MODEL));
        BlockTags.LEAVES.add(register("oak_leaves", new LeavesBlock()));
        for (PackResources pack : Minecraft.folderPacks(gameDir)) {
            for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES)) {
                pack.listResources(PackType.CLIENT_RESOURCES, namespace, "blockstates", (file, stream) -> {
                    String path = file.getPath();
                    Identifier id = Identifier.tryBuild(namespace, path.substring("blockstates/".length(), path.length() - ".json".length()));
                    if (path.endsWith(".json") && id != null && BuiltInRegistries.BLOCK.getValue(id) == null) {
                        BuiltInRegistries.BLOCK.register(id, new Block(RenderShape.MODEL));
                    }
                });
            }
        }
    }

    private static Block register(String name, Block block) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", name);
        Block registered = BuiltInRegistries.BLOCK.getValue(id);
        return registered != null ? registered : BuiltInRegistries.BLOCK.register(id, block);
    }

    private static Class<?> findModClass(Path root, String modId) throws IOException, ClassNotFoundException {
        List<String> classNames;
        try (Stream<Path> files = Files.walk(root)) {
            classNames = files.map(file -> root.relativize(file).toString().replace('\\', '/'))
                    .filter(name -> name.endsWith(".class") && !name.contains("$"))
                    .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.')).toList();
        }
        for (String className : classNames) {
            Class<?> candidate = Class.forName(className, false, Main.class.getClassLoader());
            Mod mod = candidate.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                return candidate;
            }
        }
        return null;
    }

    /** Runs one command and returns what it prints; a wrong command gives one error line. */
    public String execute(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            return switch (words[0]) {
                case "place" -> place(position(words), words[4]);
                case "render" -> render(position(words));
                case "sprite" -> sprite(words[1], words.length > 2 ? Path.of(words[2]) : null);
                case "resource" -> resource(words[1]);
                case "config" -> config(words[1]);
                case "screen" -> screen();
                case "click" -> click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                case "type" -> type(line.trim().substring("type".length()).trim());
                case "key" -> key(words[1]);
                case "resize" -> {
                    minecraft.resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    yield "resized to " + words[1] + "x" + words[2];
                }
                case "reload" -> {
                    minecraft.reloadResourcePacks();
                    yield "reloaded";
                }
                default -> "error: unknown command " + words[0];
            };
        } catch (ArrayIndexOutOfBoundsException exception) {
            return "error: " + words[0] + " is missing an argument";
        } catch (RuntimeException | IOException exception) {
            return "error: " + exception;
        }
    }

    private static BlockPos position(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private String place(BlockPos pos, String blockId) {
        Identifier id = Identifier.tryParse(blockId);
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
        if (block == null) {
            return "error: unknown block " + blockId;
        }
        minecraft.level.blocks().put(pos, block.defaultBlockState());
        return "placed " + id + " at " + pos.x() + " " + pos.y() + " " + pos.z();
    }

    /** Each part's quads by cull side (null: unculled), grouped by sprite, tint, shade and ambient occlusion. */
    private String render(BlockPos pos) {
        BlockState state = minecraft.level.getBlockState(pos);
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        BlockStateModel model = minecraft.getBlockStateModels().get(state);
        if (model == null) {
            return id + " is not drawn from a model";
        }
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(minecraft.level, pos, state, RandomSource.create(state.getSeed(pos)), parts);
        // Unculled quads (side null) first, then each face.
        List<Direction> sides = new ArrayList<>(Arrays.asList(Direction.values()));
        sides.add(0, null);
        StringBuilder out = new StringBuilder(id + " (" + model.getClass().getSimpleName() + "): " + parts.size() + " parts");
        for (int index = 0; index < parts.size(); index++) {
            BlockStateModelPart part = parts.get(index);
            out.append("\npart ").append(index).append(": ambient occlusion ").append(part.useAmbientOcclusion())
                    .append(" (").append(part.ambientOcclusion()).append(")");
            for (Direction side : sides) {
                Map<String, Integer> groups = new TreeMap<>();
                for (BakedQuad quad : part.getQuads(side)) {
                    BakedQuad.MaterialInfo info = quad.materialInfo();
                    groups.merge(info.sprite().contents().name() + " tint " + info.tintIndex() + " shade " + info.shade()
                            + " ao " + info.ambientOcclusion(), 1, Integer::sum);
                }
                groups.forEach((group, count) -> out.append("\n  ").append(side == null ? "unculled" : side)
                        .append(": ").append(count).append(count == 1 ? " quad, " : " quads, ").append(group));
            }
        }
        return out.toString();
    }

    private String sprite(String spriteId, Path file) throws IOException {
        TextureAtlas atlas = minecraft.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS);
        TextureAtlasSprite sprite = atlas.getSprite(Identifier.tryParse(spriteId));
        String out = sprite.contents().name() + ": " + sprite.contents().width() + "x" + sprite.contents().height()
                + " at " + sprite.getX() + "," + sprite.getY() + " in the block atlas";
        if (file != null) {
            sprite.contents().getOriginalImage().writeToFile(file);
            out += ", written to " + file;
        }
        return out;
    }

    private String resource(String resourceId) throws IOException {
        Identifier id = Identifier.tryParse(resourceId);
        Optional<Resource> resource = id == null ? Optional.empty() : minecraft.getResourceManager().getResource(id);
        if (resource.isEmpty()) {
            return "no pack has " + resourceId;
        }
        try (InputStream stream = resource.get().open()) {
            return id + " from " + resource.get().source().location().id() + ", " + stream.readAllBytes().length + " bytes";
        }
    }

    private String config(String modId) {
        ModContainer container = mods.get(modId);
        if (container == null) {
            return "error: no mod " + modId;
        }
        Optional<IConfigScreenFactory> factory = container.getCustomExtension(IConfigScreenFactory.class);
        if (factory.isEmpty()) {
            return "error: " + modId + " has no config screen";
        }
        minecraft.setScreenAndShow(factory.get().createScreen(container, minecraft.getScreen()));
        return "opened " + screenTitle();
    }

    private String screen() {
        if (minecraft.getScreen() == null) {
            return "no screen";
        }
        return "screen " + screenTitle() + " " + minecraft.getScreen().width + "x" + minecraft.getScreen().height
                + "\n" + String.join("\n", minecraft.drawScreen());
    }

    private String click(double x, double y) {
        if (minecraft.getScreen() == null) {
            return "error: no screen to click";
        }
        minecraft.drawScreen();
        return (minecraft.getScreen().mouseClicked(x, y) ? "clicked " : "nothing to click at ") + (int) x + "," + (int) y
                + "; screen: " + screenTitle();
    }

    private String type(String text) {
        Screen screen = minecraft.getScreen();
        if (screen == null || !text.chars().allMatch(character -> screen.charTyped((char) character))) {
            return "error: no focused edit box";
        }
        return "typed " + text;
    }

    private String key(String name) {
        int key = switch (name) {
            case "escape" -> GuiEventListener.KEY_ESCAPE;
            case "backspace" -> GuiEventListener.KEY_BACKSPACE;
            default -> -1;
        };
        if (key < 0 || minecraft.getScreen() == null) {
            return "error: no screen, or unknown key " + name;
        }
        return (minecraft.getScreen().keyPressed(key) ? "pressed " : "nothing took ") + name + "; screen: " + screenTitle();
    }

    private String screenTitle() {
        return minecraft.getScreen() == null ? "none" : minecraft.getScreen().getTitle().getString();
    }
}

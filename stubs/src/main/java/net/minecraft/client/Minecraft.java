// Stand-in for Minecraft's client: the level, the screen, and the resource reload (packs, block atlas, model bake).
package net.minecraft.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Transparency;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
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
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TriState;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;
import net.neoforged.neoforge.client.model.pipeline.QuadBakingVertexConsumer;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;

public final class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Identifier BLOCK_ATLAS_DEFINITION = Identifier.fromNamespaceAndPath("minecraft", "atlases/blocks.json");
    private static Minecraft instance;

    public final Font font = new Font();
    /**
     * Always present and backed by a map of placed blocks, unlike the real client, whose level is
     * null until a world is joined.
     */
    public final Level level = new Level(new HashMap<>());
    private final TextureManager textureManager = new TextureManager();
    private final Path gameDir;
    private final List<IEventBus> modBuses;
    private final List<PackResources> modPacks;
    private final Map<Identifier, MapCodec<? extends SpriteSource>> spriteSourceTypes = new HashMap<>();
    private final List<RepositorySource> packSources = new ArrayList<>();
    private ResourceManager resourceManager;
    private Map<BlockState, BlockStateModel> blockStateModels = Map.of();
    private Screen screen;
    private int width = 854;
    private int height = 480;

    /** Posts the registration events once on every mod bus, then runs the first reload. */
    public Minecraft(Path gameDir, List<IEventBus> modBuses, List<PackResources> modPacks) {
        instance = this;
        this.gameDir = gameDir;
        this.modBuses = List.copyOf(modBuses);
        this.modPacks = List.copyOf(modPacks);
        modBuses.forEach(bus -> bus.post(new RegisterSpriteSourcesEvent(spriteSourceTypes)));
        modBuses.forEach(bus -> bus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, packSources::add)));
        reloadResourcePacks();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Map<BlockState, BlockStateModel> getBlockStateModels() {
        return blockStateModels;
    }

    public @Nullable Screen getScreen() {
        return screen;
    }

    /** Shows the screen (null closes it), initialising it for the window's size. */
    public void setScreenAndShow(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) {
            screen.resize(width, height);
        }
    }

    /** Draws one frame of the screen and returns what it drew; this also lays list rows out for clicks. */
    public List<String> drawScreen() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, -1, -1, 0.0F);
        return graphics.drawn();
    }

    /** Each folder in GAME_DIR/resourcepacks is a pack, in name order. */
    public static List<PackResources> folderPacks(Path gameDir) {
        Path folder = gameDir.resolve("resourcepacks");
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> packs = Files.list(folder)) {
            return packs.filter(Files::isDirectory).sorted().<PackResources>map(pack -> new PathPackResources(
                    new PackLocationInfo("file/" + pack.getFileName(), Component.literal(pack.getFileName().toString()),
                            PackSource.DEFAULT, Optional.empty()), pack)).toList();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Resource packs first, then the mods' own assets, then the packs from repository sources. */
    public void reloadResourcePacks() {
        // The reload runs synchronously on the calling thread and returns nothing, unlike the real
        // reloadResourcePacks, which reloads asynchronously and returns a future; no built-in
        // vanilla pack is added either, so every texture and model must come from these packs.
        List<PackResources> packs = new ArrayList<>(folderPacks(gameDir));
        packs.addAll(modPacks);
        for (RepositorySource source : packSources) {
            // BOTTOM is the only position the stand-in knows: such packs go below all others.
            source.loadPacks(pack -> packs.add(pack.open()));
        }
        resourceManager = new ResourceManager(packs);
        TextureAtlas atlas = new TextureAtlas(loadBlockSprites());
        textureManager.register(TextureAtlas.LOCATION_BLOCKS, atlas);
        Map<BlockState, BlockStateModel> models = new HashMap<>();
        // Each block with a model render shape gets one unit cube textured on all six faces by a
        // single sprite, and only its default state gets an entry, instead of the models the real
        // game bakes for every state from blockstate and model files.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block.defaultBlockState().getRenderShape() == RenderShape.MODEL) {
                models.put(block.defaultBlockState(), cube(atlas.getSprite(blockTexture(BuiltInRegistries.BLOCK.getKey(block)))));
            }
        }
        ModelEvent.ModifyBakingResult event = new ModelEvent.ModifyBakingResult(new ModelEvent.BakingResult(models));
        modBuses.forEach(bus -> bus.post(event));
        blockStateModels = models;
    }

    /** Every PNG under assets/NS/textures/block/, then what the sources named by the atlas definitions add. */
    private List<SpriteContents> loadBlockSprites() {
        // Every PNG under textures/block becomes a sprite even if no atlas source lists it,
        // whereas the real block atlas contains only what the sources in atlases/blocks.json
        // select.
        Map<Identifier, SpriteSource.Loader> loaders = new LinkedHashMap<>();
        for (PackResources pack : resourceManager.listPacks()) {
            for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES)) {
                pack.listResources(PackType.CLIENT_RESOURCES, namespace, "textures/block", (file, stream) -> {
                    Identifier id = SpriteSource.TEXTURE_ID_CONVERTER.fileToId(file);
                    if (file.getPath().endsWith(".png") && !loaders.containsKey(id)) {
                        Resource resource = resourceManager.getResource(file).orElseThrow();
                        loaders.put(id, loader -> loader.loadSprite(id, resource));
                    }
                });
            }
        }
        for (Resource definition : resourceManager.getResourceStack(BLOCK_ATLAS_DEFINITION)) {
            JsonElement json = readJson(definition);
            if (json == null) {
                continue;
            }
            for (JsonElement source : json.getAsJsonObject().getAsJsonArray("sources")) {
                Identifier type = Identifier.tryParse(source.getAsJsonObject().get("type").getAsString());
                MapCodec<? extends SpriteSource> codec = type == null ? null : spriteSourceTypes.get(type);
                if (codec == null) {
                    LOGGER.warn("Unknown sprite source type {} in {}", type, definition.source().location().id());
                    continue;
                }
                codec.decode(source.getAsJsonObject()).run(resourceManager, loaders::put);
            }
        }
        List<SpriteContents> sprites = new ArrayList<>();
        loaders.values().forEach(loader -> {
            SpriteContents contents = loader.get(Minecraft::loadSprite);
            if (contents != null) {
                sprites.add(contents);
            }
        });
        return sprites;
    }

    private static @Nullable SpriteContents loadSprite(Identifier id, Resource resource) {
        try {
            // Animation metadata is not read: each sprite is a single frame the size of the whole
            // image, where the real loader applies a texture's .mcmeta animation and frame size.
            NativeImage image = NativeImage.read(resource.open());
            return new SpriteContents(id, new FrameSize(image.getWidth(), image.getHeight()), image);
        } catch (IOException exception) {
            LOGGER.warn("Could not load sprite {}", id, exception);
            return null;
        }
    }

    private static @Nullable JsonElement readJson(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not read {}", resource.source().location().id(), exception);
            return null;
        }
    }

    /**
     * The texture "all" (else "particle") of the first model the blockstate file names, following parents; a
     * "#name" value points at another texture of the same model.
     */
    private Identifier blockTexture(Identifier blockId) {
        Map<String, String> textures = new HashMap<>();
        Identifier model = firstModel(json(Identifier.fromNamespaceAndPath(blockId.getNamespace(),
                "blockstates/" + blockId.getPath() + ".json")));
        for (int depth = 0; model != null && depth < 32; depth++) {
            JsonElement json = json(Identifier.fromNamespaceAndPath(model.getNamespace(), "models/" + model.getPath() + ".json"));
            if (json == null || !json.isJsonObject()) {
                break;
            }
            JsonObject object = json.getAsJsonObject();
            if (object.has("textures")) {
                object.getAsJsonObject("textures").entrySet().forEach(entry -> textures.putIfAbsent(entry.getKey(), entry.getValue().getAsString()));
            }
            model = object.has("parent") ? Identifier.tryParse(object.get("parent").getAsString()) : null;
        }
        String texture = textures.getOrDefault("all", textures.get("particle"));
        for (int depth = 0; texture != null && texture.startsWith("#") && depth < 32; depth++) {
            texture = textures.get(texture.substring(1));
        }
        Identifier id = texture == null ? null : Identifier.tryParse(texture);
        return id == null ? MissingTextureAtlasSprite.getLocation() : id;
    }

    private @Nullable JsonElement json(Identifier file) {
        return resourceManager.getResource(file).map(Minecraft::readJson).orElse(null);
    }

    private static @Nullable Identifier firstModel(@Nullable JsonElement element) {
        if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Identifier found = entry.getKey().equals("model") && entry.getValue().isJsonPrimitive()
                        ? Identifier.tryParse(entry.getValue().getAsString()) : firstModel(entry.getValue());
                if (found != null) {
                    return found;
                }
            }
        } else if (element != null && element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                Identifier found = firstModel(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A unit cube: one quad per face, in that face's cull list, tint index 0. */
    private static CubeModel cube(TextureAtlasSprite sprite) {
        Material.Baked material = new Material.Baked(sprite, false);
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        QuadBakingVertexConsumer builder = new QuadBakingVertexConsumer();
        for (Direction face : Direction.values()) {
            builder.setSprite(material, Transparency.TRANSPARENT);
            builder.setTintIndex(0);
            builder.setDirection(face);
            // u and v run along the two axes of the face; the corners go around it.
            float[] u = face.getAxis() == Direction.Axis.X ? new float[] {0, 0, 1} : new float[] {1, 0, 0};
            float[] v = face.getAxis() == Direction.Axis.Y ? new float[] {0, 0, 1} : new float[] {0, 1, 0};
            float[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            int[] step = {face.getStepX(), face.getStepY(), face.getStepZ()};
            for (float[] corner : corners) {
                float[] position = new float[3];
                for (int axis = 0; axis < 3; axis++) {
                    position[axis] = (step[axis] > 0 ? 1 : 0) + u[axis] * corner[0] + v[axis] * corner[1];
                }
                builder.addVertex(position[0], position[1], position[2]).setColor(0xFFFFFFFF)
                        .setUv(sprite.getU(corner[0]), sprite.getV(1 - corner[1]))
                        .setNormal(step[0], step[1], step[2]);
            }
            faces.put(face, List.of(builder.bakeQuad()));
        }
        return new CubeModel(faces, material);
    }

    /** A plain baked cube, which is both the model and its only part. */
    private record CubeModel(Map<Direction, List<BakedQuad>> faces, Material.Baked particleMaterial)
            implements BlockStateModel, BlockStateModelPart {
        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
            parts.add(this);
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction side) {
            return side == null ? List.of() : faces.get(side);
        }

        @Override
        public boolean useAmbientOcclusion() {
            // Ambient occlusion is fixed on here, while in the real game a model can turn it off.
            return true;
        }

        @Override
        public TriState ambientOcclusion() {
            return TriState.DEFAULT;
        }

        @Override
        public int materialFlags() {
            return faces.get(Direction.UP).get(0).materialInfo().flags();
        }
    }

    /** The placed blocks; every other position holds air. */
    public record Level(Map<BlockPos, BlockState> blocks) implements BlockAndTintGetter {
        @Override
        public BlockState getBlockState(BlockPos pos) {
            BlockState state = blocks.get(pos);
            return state != null ? state : BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", "air")).defaultBlockState();
        }
    }
}

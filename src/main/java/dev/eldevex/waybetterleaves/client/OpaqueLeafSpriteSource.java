/*
 * Builds opaque, bushy copies of leaf textures for the block atlas and lets model code swap those
 * copies in. When the atlas is stitched, run finds leaf blocks and walks their blockstate and
 * model JSON, following parents, to collect texture ids. It hands that set to LabPbrResourcePack
 * and, only for the PLUS leaf type, queues one generated sprite for each texture whose png exists.
 * In each generated sprite, every frame's transparent pixels are flood-filled from nearby opaque
 * pixels, then the frame is doubled in size and cut by a 32x32 alpha mask. The resolve methods map
 * a sprite to its generated id and fall back to the original when the atlas has no such sprite.
 */
package dev.eldevex.waybetterleaves.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import dev.eldevex.waybetterleaves.WayBetterLeaves;
import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;

import org.slf4j.Logger;

public final class OpaqueLeafSpriteSource implements SpriteSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Type id that an atlas JSON entry uses to select this source.
     */
    private static final Identifier TYPE_ID = Identifier.fromNamespaceAndPath(WayBetterLeaves.MOD_ID, "opaque_leaves");
    private static final Identifier MASK_ID = Identifier.fromNamespaceAndPath(WayBetterLeaves.MOD_ID, "masks/leaves_bushy.png");
    /**
     * Side length of the mask; loadMask rejects any other size, and makeBushy scales every target
     * frame onto this grid.
     */
    private static final int MASK_SIZE = 32;
    private static final OpaqueLeafSpriteSource INSTANCE = new OpaqueLeafSpriteSource();
    /**
     * A unit codec decodes any entry of this type to the one shared instance, so the entry carries
     * no fields.
     */
    private static final MapCodec<OpaqueLeafSpriteSource> CODEC = MapCodec.unit(INSTANCE);

    private OpaqueLeafSpriteSource() {}

    public static void register(RegisterSpriteSourcesEvent event) {
        event.register(TYPE_ID, CODEC);
    }

    /**
     * Looks up the generated id through the caller's getter; a result named as the missing texture
     * means no bushy copy was stitched, so the original sprite is returned instead.
     */
    public static TextureAtlasSprite resolve(TextureAtlasSprite original,
                                             Function<Material, TextureAtlasSprite> textureGetter) {
        Identifier generatedId = generatedId(original.contents().name());
        TextureAtlasSprite generated = textureGetter.apply(new Material(generatedId));
        return generated.contents().name().equals(MissingTextureAtlasSprite.getLocation()) ? original : generated;
    }

    /**
     * Same fallback as the other overload, but reads the block atlas straight from the texture
     * manager, so it only finds generated sprites once that atlas has been stitched.
     */
    public static TextureAtlasSprite resolve(TextureAtlasSprite original) {
        Identifier generatedId = generatedId(original.contents().name());
        TextureAtlasSprite generated = ((TextureAtlas) Minecraft.getInstance().getTextureManager()
                .getTexture(TextureAtlas.LOCATION_BLOCKS))
                .getSprite(generatedId);
        return generated.contents().name().equals(MissingTextureAtlasSprite.getLocation()) ? original : generated;
    }

    @Override
    public void run(ResourceManager resourceManager, Output output) {
        if (!WayBetterLeavesConfig.enabled()) {
            // An empty set is published so that a set from an earlier reload does not stay in
            // place while the mod is off.
            LabPbrResourcePack.setLeafTextures(Set.of());
            LOGGER.info("Bushy leaf sprite preparation is not required while the mod is disabled");
            return;
        }
        Set<Identifier> textures = collectLeafTextures(resourceManager);
        // The texture set is published for every enabled leaf type, before the PLUS check; only
        // sprite generation depends on the type.
        LabPbrResourcePack.setLeafTextures(textures);
        if (WayBetterLeavesConfig.type() != WayBetterLeavesConfig.LeafType.PLUS) {
            LOGGER.info("Bushy leaf sprite preparation is not required for the current settings");
            return;
        }
        // The mask is read once and shared by every queued loader; a missing or wrongly sized mask
        // throws here and stops this source.
        boolean[][] mask = loadMask(resourceManager);
        int generated = 0;
        for (Identifier textureId : textures) {
            // The inherited converter turns a texture id such as minecraft:block/oak_leaves into
            // its png path under textures/; ids without a file are skipped, so generated counts
            // only queued sprites.
            Identifier fileId = TEXTURE_ID_CONVERTER.idToFile(textureId);
            Optional<Resource> resource = resourceManager.getResource(fileId);
            if (resource.isEmpty()) {
                continue;
            }
            Identifier generatedId = generatedId(textureId);
            // The loader runs later, during stitching; it reads the original png under the
            // generated id, so the resulting sprite is already named with the generated id.
            output.add(generatedId, loader -> makeBushy(loader.loadSprite(generatedId, resource.get()), mask));
            generated++;
        }
        LOGGER.info("Prepared {} bushy leaf sprites from {} detected texture references", generated, textures.size());
    }

    @Override
    public MapCodec<? extends SpriteSource> codec() {
        return CODEC;
    }

    private static Set<Identifier> collectLeafTextures(ResourceManager resourceManager) {
        Set<Identifier> models = new HashSet<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
            // Only blocks whose default state counts as a leaf and that are not blacklisted are
            // inspected; each one's blockstate is read from blockstates/<path>.json in the block's
            // own namespace.
            if (!LeafModelDiscovery.isLeaf(block.defaultBlockState()) || WayBetterLeavesConfig.isBlacklisted(blockId)) {
                continue;
            }
            Identifier blockStateFile = Identifier.fromNamespaceAndPath(
                    blockId.getNamespace(),
                    "blockstates/" + blockId.getPath() + ".json"
            );
            readJson(resourceManager, blockStateFile)
                    .ifPresent(json -> collectModelReferences(json, blockId.getNamespace(), models));
        }

        Set<Identifier> textures = new HashSet<>();
        // visitedModels is shared across all starting models, so a parent used by many leaf models
        // is read only once, and a parent cycle stops.
        Set<Identifier> visitedModels = new HashSet<>();
        for (Identifier model : models) {
            collectModelTextures(resourceManager, model, textures, visitedModels);
        }
        return textures;
    }

    private static void collectModelReferences(JsonElement element,
                                               String defaultNamespace,
                                               Set<Identifier> models) {
        // Recursion over objects and arrays finds model strings inside variants, multipart apply
        // lists or any other nesting; a "model" key holding a string is taken and not descended,
        // while a non-string "model" value is searched like any other.
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("model")
                        && entry.getValue().isJsonPrimitive()
                        && entry.getValue().getAsJsonPrimitive().isString()) {
                    addReference(entry.getValue().getAsString(), defaultNamespace, models);
                    continue;
                }
                collectModelReferences(entry.getValue(), defaultNamespace, models);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectModelReferences(child, defaultNamespace, models);
            }
        }
    }

    private static void collectModelTextures(ResourceManager resourceManager,
                                             Identifier modelId,
                                             Set<Identifier> textures,
                                             Set<Identifier> visitedModels) {
        // add returns false for an id already seen, which ends the walk for repeats and cycles.
        if (!visitedModels.add(modelId)) {
            return;
        }
        Identifier modelFile = Identifier.fromNamespaceAndPath(
                modelId.getNamespace(),
                "models/" + modelId.getPath() + ".json"
        );
        Optional<JsonElement> optional = readJson(resourceManager, modelFile);
        if (optional.isEmpty() || !optional.get().isJsonObject()) {
            return;
        }

        JsonObject model = optional.get().getAsJsonObject();
        // The parent's textures are collected too, so a leaf model that inherits from a template
        // also contributes the template's literal textures; a parent without a namespace takes the
        // child's namespace.
        if (model.has("parent") && model.get("parent").isJsonPrimitive()) {
            Set<Identifier> parent = new HashSet<>();
            addReference(model.get("parent").getAsString(), modelId.getNamespace(), parent);
            parent.forEach(parentModel -> collectModelTextures(resourceManager, parentModel, textures, visitedModels));
        }
        if (model.has("textures") && model.get("textures").isJsonObject()) {
            for (JsonElement value : model.getAsJsonObject("textures").asMap().values()) {
                // Only string values are taken; "#slot" references to other texture slots are
                // dropped by addTexture.
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    addTexture(value.getAsString(), modelId.getNamespace(), textures);
                }
            }
        }
        // Also scans the whole model for any other key containing "texture", so texture strings
        // under non-standard keys are picked up; repeats are harmless because the result is a set.
        collectCustomTextures(model, modelId.getNamespace(), textures);
    }

    private static void collectCustomTextures(JsonElement element,
                                              String defaultNamespace,
                                              Set<Identifier> textures) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                // The match is case-insensitive and by substring, so keys such as "overlayTexture"
                // or "side_texture" both qualify.
                if (entry.getKey().toLowerCase().contains("texture")
                        && value.isJsonPrimitive()
                        && value.getAsJsonPrimitive().isString()) {
                    addTexture(value.getAsString(), defaultNamespace, textures);
                    continue;
                }
                collectCustomTextures(value, defaultNamespace, textures);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                collectCustomTextures(child, defaultNamespace, textures);
            }
        }
    }

    private static void addTexture(String value, String defaultNamespace, Set<Identifier> textures) {
        // "#" marks a reference to another texture slot and "builtin/" names a built-in model,
        // neither of which is a texture file.
        if (value.startsWith("#") || value.startsWith("builtin/")) {
            return;
        }
        addReference(value, defaultNamespace, textures);
    }

    private static void addReference(String value, String defaultNamespace, Set<Identifier> references) {
        // Without a colon the caller's namespace is used: "block/oak_leaves" read from a model in
        // namespace foo becomes foo:block/oak_leaves. Strings that are not valid ids yield null
        // and are dropped.
        Identifier id = value.indexOf(':') >= 0
                ? Identifier.tryParse(value)
                : Identifier.tryBuild(defaultNamespace, value);
        if (id != null) {
            references.add(id);
        }
    }

    private static Optional<JsonElement> readJson(ResourceManager resourceManager, Identifier file) {
        Optional<Resource> resource = resourceManager.getResource(file);
        if (resource.isEmpty()) {
            return Optional.empty();
        }
        // The reader is closed by try-with-resources; RuntimeException is caught as well, so
        // malformed JSON is logged and treated like a missing file rather than failing the whole
        // atlas.
        try (var reader = resource.get().openAsReader()) {
            return Optional.of(JsonParser.parseReader(reader));
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not inspect leaf model resource {}", file, exception);
            return Optional.empty();
        }
    }

    private static boolean[][] loadMask(ResourceManager resourceManager) {
        Resource resource = resourceManager.getResource(MASK_ID)
                .orElseThrow(() -> new IllegalStateException("Missing bushy leaves mask: " + MASK_ID));
        try (NativeImage image = NativeImage.read(resource.open())) {
            if (image.getWidth() != MASK_SIZE || image.getHeight() != MASK_SIZE) {
                throw new IllegalStateException("Bushy leaves mask must be 32x32 pixels: " + MASK_ID);
            }
            boolean[][] mask = new boolean[MASK_SIZE][MASK_SIZE];
            for (int y = 0; y < MASK_SIZE; y++) {
                for (int x = 0; x < MASK_SIZE; x++) {
                    // The mask is indexed [y][x], and a mask pixel is on when its top 8 alpha bits
                    // are nonzero, so any partial alpha counts as fully on.
                    mask[y][x] = (image.getPixel(x, y) >>> 24) != 0;
                }
            }
            return mask;
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read bushy leaves mask: " + MASK_ID, exception);
        }
    }

    private static SpriteContents makeBushy(SpriteContents contents, boolean[][] mask) {
        // A loader that could not read the sprite yields null, which is passed through unchanged.
        if (contents == null) {
            return null;
        }
        NativeImage source = contents.getOriginalImage();
        int frameWidth = contents.width();
        int frameHeight = contents.height();
        // The first pass fills each frame separately, stepping by frame size, so frames stacked in
        // an animated strip never take colour from a neighbouring frame. It changes the original
        // image in place.
        for (int frameY = 0; frameY < source.getHeight(); frameY += frameHeight) {
            for (int frameX = 0; frameX < source.getWidth(); frameX += frameWidth) {
                fillFrame(source, frameX, frameY, frameWidth, frameHeight);
            }
        }

        // Example: a 16x16 frame becomes 32x32, and a 16x64 strip of four frames becomes a 32x128
        // image.
        int targetFrameWidth = frameWidth * 2;
        int targetFrameHeight = frameHeight * 2;
        NativeImage target = new NativeImage(source.getWidth() * 2, source.getHeight() * 2, true);
        for (int frameY = 0; frameY < source.getHeight(); frameY += frameHeight) {
            for (int frameX = 0; frameX < source.getWidth(); frameX += frameWidth) {
                int targetOriginX = frameX * 2;
                int targetOriginY = frameY * 2;
                for (int y = 0; y < targetFrameHeight; y++) {
                    for (int x = 0; x < targetFrameWidth; x++) {
                        // The modulo tiles the filled frame 2x2 across the doubled frame, so the
                        // texture repeats rather than being stretched.
                        int color = source.getPixel(frameX + x % frameWidth, frameY + y % frameHeight);
                        // Scales target coordinates onto the mask: for a 32-wide target frame,
                        // maskX equals x; for a 64-wide one, maskX is x/2, so each mask pixel
                        // covers a 2x2 block.
                        int maskX = x * MASK_SIZE / targetFrameWidth;
                        int maskY = y * MASK_SIZE / targetFrameHeight;
                        int alpha = mask[maskY][maskX] ? 0xFF000000 : 0;
                        // RGB comes from the filled source and alpha only from the mask, so the
                        // result has no partial transparency: each pixel ends fully opaque or
                        // fully clear.
                        target.setPixel(targetOriginX + x, targetOriginY + y, (color & 0x00FFFFFF) | alpha);
                    }
                }
            }
        }

        Identifier name = contents.name();
        // The original contents are closed once their image has been copied; the new contents own
        // target and report the doubled frame size.
        contents.close();
        return new SpriteContents(name, new FrameSize(targetFrameWidth, targetFrameHeight), target);
    }

    /**
     * Multi-source breadth-first fill: each pixel with nonzero alpha seeds the queue, and each
     * unassigned 4-neighbour takes the colour of the pixel that reaches it first. Transparent
     * pixels thus get the colour of an opaque pixel a minimum number of steps away, with ties
     * going to the seed queued first in row order.
     */
    private static void fillFrame(NativeImage image, int originX, int originY, int width, int height) {
        int pixelCount = width * height;
        int[] colors = new int[pixelCount];
        boolean[] assigned = new boolean[pixelCount];
        ArrayDeque<Integer> queue = new ArrayDeque<>(pixelCount);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                int color = image.getPixel(originX + x, originY + y);
                if ((color >>> 24) != 0) {
                    // Seeds are forced to full alpha, so partly transparent pixels become opaque
                    // as well.
                    colors[index] = color | 0xFF000000;
                    assigned[index] = true;
                    queue.add(index);
                }
            }
        }
        while (!queue.isEmpty()) {
            int index = queue.removeFirst();
            int x = index % width;
            int y = index / width;
            // The bounds flags stop row wrap-around: index - 1 at x = 0 would otherwise land on
            // the last pixel of the row above.
            assignNeighbor(index - 1, x > 0, colors, assigned, queue, colors[index]);
            assignNeighbor(index + 1, x + 1 < width, colors, assigned, queue, colors[index]);
            assignNeighbor(index - width, y > 0, colors, assigned, queue, colors[index]);
            assignNeighbor(index + width, y + 1 < height, colors, assigned, queue, colors[index]);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = colors[y * width + x];
                // Every assigned colour carries alpha 0xFF and is therefore nonzero, so this
                // writes only assigned pixels; a frame with no visible pixel is left as it was.
                if (color != 0) {
                    image.setPixel(originX + x, originY + y, color);
                }
            }
        }
    }

    private static void assignNeighbor(int index,
                                       boolean valid,
                                       int[] colors,
                                       boolean[] assigned,
                                       ArrayDeque<Integer> queue,
                                       int color) {
        // valid is tested first, so an out-of-range index is never read.
        if (valid && !assigned[index]) {
            colors[index] = color;
            assigned[index] = true;
            queue.addLast(index);
        }
    }

    /**
     * Example: minecraft:block/oak_leaves becomes <mod id>:opaque/minecraft/block/oak_leaves.
     * Keeping the source namespace in the path stops equal paths from different namespaces from
     * colliding.
     */
    private static Identifier generatedId(Identifier original) {
        return Identifier.fromNamespaceAndPath(
                WayBetterLeaves.MOD_ID,
                "opaque/" + original.getNamespace() + "/" + original.getPath()
        );
    }
}

/*
 * Built-in client resource pack that serves LabPBR normal (_n.png) and specular (_s.png) maps
 * without any files on disk. Two template PNGs are read from the mod jar once, at class
 * initialisation, and the same bytes are returned for every matching request. register adds a
 * repository source for client resources only, and loadPack builds the pack through an anonymous
 * supplier that opens a fresh instance each time. A request is served if it falls under this mod's
 * textures/opaque/ path, or if it names a texture in the set last passed to setLeafTextures.
 * listResources reports nothing, so the content is reachable only by direct lookup.
 */
package dev.eldevex.waybetterleaves.client;

import dev.eldevex.waybetterleaves.WayBetterLeaves;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.SharedConstants;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.metadata.pack.PackFormat;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.util.InclusiveRange;
import net.neoforged.neoforge.event.AddPackFindersEvent;

public final class LabPbrResourcePack implements PackResources {
    private static final String PACK_ID = "waybetterleaves_labpbr";
    private static final String GENERATED_TEXTURE_PREFIX = "textures/opaque/";
    private static final String NORMAL_SUFFIX = "_n.png";
    private static final String SPECULAR_SUFFIX = "_s.png";
    /**
     * loadTemplate throws IllegalStateException when a template is absent or unreadable, so class
     * initialisation fails rather than serving empty data.
     */
    private static final byte[] NORMAL = loadTemplate("/assets/" + WayBetterLeaves.MOD_ID + "/labpbr/leaves_bushy_n.png");
    private static final byte[] SPECULAR = loadTemplate("/assets/" + WayBetterLeaves.MOD_ID + "/labpbr/leaves_bushy_s.png");
    /**
     * Volatile and replaced as a whole with an immutable copy, so readers see either the old set
     * or the new one, never a partly built one. It is empty until setLeafTextures is first called.
     */
    private static volatile Set<Identifier> leafTextures = Set.of();

    private final PackLocationInfo location;

    private LabPbrResourcePack(PackLocationInfo location) {
        this.location = location;
    }

    public static void register(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }

        event.addRepositorySource(LabPbrResourcePack::loadPack);
    }

    static void setLeafTextures(Set<Identifier> textures) {
        leafTextures = Set.copyOf(textures);
    }

    private static void loadPack(Consumer<Pack> output) {
        PackLocationInfo location = new PackLocationInfo(
                PACK_ID,
                Component.literal("Way Better Leaves LabPBR"),
                PackSource.BUILT_IN,
                Optional.empty()
        );
        Pack.ResourcesSupplier resources = new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo location) {
                return new LabPbrResourcePack(location);
            }

            @Override
            public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
                return new LabPbrResourcePack(location);
            }
        };
        // Required, placed at the bottom and with a fixed position, so packs above it take
        // priority and it cannot be moved or disabled.
        PackSelectionConfig selection = new PackSelectionConfig(true, Pack.Position.BOTTOM, true);
        // Metadata comes from getMetadataSection below. If no pack can be created, the result is
        // null and nothing is offered.
        Pack pack = Pack.readMetaAndCreate(location, resources, PackType.CLIENT_RESOURCES, selection);
        if (pack != null) {
            output.accept(pack);
        }
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... elements) {
        return null;
    }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, Identifier id) {
        if (type != PackType.CLIENT_RESOURCES) {
            return null;
        }

        String path = id.getPath();
        // The template is chosen by suffix. For example, "textures/block/oak_leaves_n.png" selects
        // NORMAL, and "…_s.png" selects SPECULAR.
        byte[] template = path.endsWith(NORMAL_SUFFIX)
                ? NORMAL
                : path.endsWith(SPECULAR_SUFFIX) ? SPECULAR : null;
        // Reads as template == null || (!generated && !detected), so a request needs a suffix
        // match plus either of the two texture checks.
        if (template == null || !isGeneratedTexture(id, path) && !isDetectedLeafTexture(id, path)) {
            return null;
        }
        return stream(template);
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        return type == PackType.CLIENT_RESOURCES ? findNamespaces() : Set.of();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getMetadataSection(MetadataSectionType<T> serializer) {
        // Only the "pack" section is answered. It uses the running game's client-resource format
        // range, so the pack always reports a compatible format.
        if (serializer.name().equals("pack")) {
            InclusiveRange<PackFormat> format = SharedConstants.getCurrentVersion()
                    .packVersion(PackType.CLIENT_RESOURCES)
                    .minorRange();
            return (T) new PackMetadataSection(
                    Component.literal("Way Better Leaves LabPBR resources"),
                    format
            );
        }
        return null;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    @Override
    public void close() {
    }

    private static IoSupplier<InputStream> stream(byte[] contents) {
        return () -> new ByteArrayInputStream(contents);
    }

    private static byte[] loadTemplate(String path) {
        try (InputStream stream = LabPbrResourcePack.class.getResourceAsStream(path)) {
            if (stream == null) {
                throw new IllegalStateException("Missing LabPBR texture: " + path);
            }
            return stream.readAllBytes();
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot read LabPBR texture: " + path, exception);
        }
    }

    private static boolean isGeneratedTexture(Identifier id, String path) {
        return id.getNamespace().equals(WayBetterLeaves.MOD_ID)
                && path.startsWith(GENERATED_TEXTURE_PREFIX);
    }

    private static boolean isDetectedLeafTexture(Identifier id, String path) {
        if (!path.startsWith("textures/")) {
            return false;
        }

        // Both suffixes are six characters long. Tracing "textures/block/oak_leaves_s.png" gives
        // "block/oak_leaves", which is then looked up as minecraft:block/oak_leaves. The method is
        // only reached after a suffix matched in getResource.
        int suffixLength = path.endsWith(NORMAL_SUFFIX) ? NORMAL_SUFFIX.length() : SPECULAR_SUFFIX.length();
        String texturePath = path.substring("textures/".length(), path.length() - suffixLength);
        return leafTextures.contains(Identifier.fromNamespaceAndPath(id.getNamespace(), texturePath));
    }

    /**
     * Returns the mod namespace plus every namespace in the block registry, because detected leaf
     * textures can belong to any mod. The set is recomputed on each call.
     */
    private static Set<String> findNamespaces() {
        Set<String> namespaces = new HashSet<>();
        namespaces.add(WayBetterLeaves.MOD_ID);
        BuiltInRegistries.BLOCK.keySet().forEach(id -> namespaces.add(id.getNamespace()));
        return Set.copyOf(namespaces);
    }
}

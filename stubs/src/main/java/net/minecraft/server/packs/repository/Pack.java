// Stand-in for Minecraft's Pack: a pack offered by a repository source, with its metadata and position.
package net.minecraft.server.packs.repository;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackFormat;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.util.InclusiveRange;

public record Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata,
                   PackSelectionConfig selectionConfig) {
    /** Reads the "pack" metadata section through the primary resources; null when it is missing. */
    public static @Nullable Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources,
                                                   PackType type, PackSelectionConfig selection) {
        try (PackResources primary = resources.openPrimary(location)) {
            // Only the pack section is read; the game also reads feature flags and overlays and
            // works out format compatibility.
            PackMetadataSection section = primary.getMetadataSection(PackMetadataSection.TYPE);
            if (section == null) {
                LogUtils.getLogger().warn("Missing metadata in pack {}", location.id());
                return null;
            }
            return new Pack(location, resources, new Metadata(section.description(), section.supportedFormats()), selection);
        }
    }

    public PackResources open() {
        return resources.openFull(location, metadata);
    }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }

    /**
     * Only BOTTOM exists here; the game also has TOP.
     */
    public enum Position {
        BOTTOM
    }

    public record Metadata(Component description, InclusiveRange<PackFormat> supportedFormats) {
    }
}

// Stand-in for Minecraft's PackMetadataSection: a pack's description and the formats it supports.
package net.minecraft.server.packs.metadata.pack;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.util.InclusiveRange;

public record PackMetadataSection(Component description, InclusiveRange<PackFormat> supportedFormats) {
    public static final MetadataSectionType<PackMetadataSection> TYPE = new MetadataSectionType<>("pack");
}

// Stand-in for Minecraft's PackFormat: a pack format version, major.minor.
package net.minecraft.server.packs.metadata.pack;

import net.minecraft.util.InclusiveRange;

public record PackFormat(int major, int minor) {
    /** Every minor version of this major version. */
    public InclusiveRange<PackFormat> minorRange() {
        return new InclusiveRange<>(new PackFormat(major, 0), new PackFormat(major, Integer.MAX_VALUE));
    }
}

// Stand-in for Minecraft's SharedConstants: the running version and the pack formats it reads.
package net.minecraft;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackFormat;

public final class SharedConstants {
    /**
     * Both pack formats are fixed at PackFormat(1, 0), whatever the running version.
     */
    private static final Version CURRENT = new Version(new PackFormat(1, 0), new PackFormat(1, 0));

    private SharedConstants() {
    }

    public static Version getCurrentVersion() {
        return CURRENT;
    }

    public record Version(PackFormat resourcePackFormat, PackFormat dataPackFormat) {
        public PackFormat packVersion(PackType type) {
            return type == PackType.CLIENT_RESOURCES ? resourcePackFormat : dataPackFormat;
        }
    }
}

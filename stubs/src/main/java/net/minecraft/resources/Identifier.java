// Stand-in for Minecraft's Identifier: a namespaced id, written "namespace:path".
package net.minecraft.resources;

import javax.annotation.Nullable;

public record Identifier(String getNamespace, String getPath) {
    public Identifier {
        if (!getNamespace.matches("[a-z0-9_.-]+") || !getPath.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid identifier: " + getNamespace + ":" + getPath);
        }
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** A value without a colon takes the "minecraft" namespace; null when either part is invalid. */
    public static @Nullable Identifier tryParse(String value) {
        int colon = value.indexOf(':');
        return colon < 0 ? tryBuild("minecraft", value) : tryBuild(value.substring(0, colon), value.substring(colon + 1));
    }

    public static @Nullable Identifier tryBuild(String namespace, String path) {
        try {
            return new Identifier(namespace, path);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}

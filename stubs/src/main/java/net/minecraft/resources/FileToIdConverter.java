// Stand-in for Minecraft's FileToIdConverter: maps ids to files under a folder with an extension.
package net.minecraft.resources;

public record FileToIdConverter(String prefix, String extension) {
    public Identifier idToFile(Identifier id) {
        return Identifier.fromNamespaceAndPath(id.getNamespace(), prefix + "/" + id.getPath() + extension);
    }

    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return Identifier.fromNamespaceAndPath(file.getNamespace(),
                path.substring(prefix.length() + 1, path.length() - extension.length()));
    }
}

// Stand-in for Minecraft's PathPackResources: a pack read from a folder holding assets/.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.resources.IoSupplier;

public record PathPackResources(PackLocationInfo location, Path root) implements PackResources {
    @Override
    public IoSupplier<InputStream> getRootResource(String... elements) {
        return supplier(root.resolve(String.join("/", elements)));
    }

    /**
     * The pack type is ignored and only assets/ is read; the game reads data/ for server data.
     */
    @Override
    public IoSupplier<InputStream> getResource(PackType type, Identifier id) {
        return supplier(root.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath()));
    }

    /**
     * This also ignores the type, listing only under assets/.
     */
    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        Path namespaceRoot = root.resolve("assets").resolve(namespace);
        Path folder = namespaceRoot.resolve(path);
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                Identifier id = Identifier.tryBuild(namespace, namespaceRoot.relativize(file).toString().replace('\\', '/'));
                if (id != null) {
                    output.accept(id, supplier(file));
                }
            });
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        // This also reads only assets/, whatever the type.
        try (Stream<Path> folders = Files.list(root.resolve("assets"))) {
            return folders.filter(Files::isDirectory).map(folder -> folder.getFileName().toString())
                    .collect(Collectors.toSet());
        } catch (IOException exception) {
            return Set.of();
        }
    }

    /** Folder packs are read without their metadata. */
    @Override
    public <T> T getMetadataSection(MetadataSectionType<T> type) {
        return null;
    }

    @Override
    public void close() {
    }

    private static IoSupplier<InputStream> supplier(Path file) {
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }
}

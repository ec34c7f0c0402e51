// Stand-in for Minecraft's ResourceManager: asks the packs that claim an id's namespace, top pack first.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public final class ResourceManager {
    private final List<PackResources> packs;
    private final Map<String, List<PackResources>> byNamespace = new HashMap<>();

    public ResourceManager(List<PackResources> packs) {
        this.packs = List.copyOf(packs);
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces(PackType.CLIENT_RESOURCES)) {
                byNamespace.computeIfAbsent(namespace, key -> new ArrayList<>()).add(pack);
            }
        }
    }

    /**
     * This takes the first entry of the stack; in the game the stack runs bottom pack first and
     * this call takes its last entry.
     */
    public Optional<Resource> getResource(Identifier id) {
        return getResourceStack(id).stream().findFirst();
    }

    /** Every pack that holds the file, top pack first. */
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> found = new ArrayList<>();
        for (PackResources pack : byNamespace.getOrDefault(id.getNamespace(), List.of())) {
            IoSupplier<InputStream> stream = pack.getResource(PackType.CLIENT_RESOURCES, id);
            if (stream != null) {
                found.add(new Resource(pack, stream));
            }
        }
        return found;
    }

    public List<PackResources> listPacks() {
        return packs;
    }
}

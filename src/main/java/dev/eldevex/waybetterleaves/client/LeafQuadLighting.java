/*
 * Exposes quad lists as lazy read-only views whose elements are copies of the originals, with the
 * directional-shading and ambient-occlusion flags taken from WayBetterLeavesConfig. Copies are
 * made on first access and kept in a shared concurrent map keyed by the original quad, so later
 * reads return the same copy. The flags are read when a copy is created, so a config change only
 * reaches quads copied after clearCache is called.
 */
package dev.eldevex.waybetterleaves.client;

import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.client.resources.model.geometry.BakedQuad;

/** Wraps quads with cached copies whose shading and ambient occlusion follow the config. */
public final class LeafQuadLighting {
    /**
     * Shared across threads and grows with each distinct quad seen until it is cleared.
     */
    private static final ConcurrentMap<BakedQuad, BakedQuad> CACHE =
            new ConcurrentHashMap<>();

    private LeafQuadLighting() {
    }

    static List<BakedQuad> apply(List<BakedQuad> quads) {
        // Empty lists are returned unchanged; otherwise the view reflects later changes to the
        // original list.
        return quads.isEmpty() ? quads : new LightingList(quads);
    }

    public static void clearCache() {
        CACHE.clear();
    }

    private static BakedQuad apply(BakedQuad quad) {
        // computeIfAbsent builds each copy at most once per key while the entry exists.
        return CACHE.computeIfAbsent(quad, LeafQuadLighting::copy);
    }

    private static BakedQuad copy(BakedQuad quad) {
        var material = quad.materialInfo();
        // Only the shading and ambient-occlusion fields change; every other material field and all
        // vertex data carry over.
        var lighting = new BakedQuad.MaterialInfo(
                material.sprite(),
                material.layer(),
                material.itemRenderType(),
                material.tintIndex(),
                WayBetterLeavesConfig.directionalShading(),
                material.lightEmission(),
                WayBetterLeavesConfig.ambientOcclusion()
        );
        return new BakedQuad(
                quad.position0(),
                quad.position1(),
                quad.position2(),
                quad.position3(),
                quad.packedUV0(),
                quad.packedUV1(),
                quad.packedUV2(),
                quad.packedUV3(),
                quad.direction(),
                lighting,
                quad.bakedNormals(),
                quad.bakedColors()
        );
    }

    /**
     * Read-only, because AbstractList's mutators throw UnsupportedOperationException; each get
     * goes through the cache.
     */
    private static final class LightingList extends AbstractList<BakedQuad> {
        private final List<BakedQuad> original;

        private LightingList(List<BakedQuad> original) {
            this.original = original;
        }

        @Override
        public BakedQuad get(int index) {
            return apply(original.get(index));
        }

        @Override
        public int size() {
            return original.size();
        }
    }
}

/*
 * Sets up the client side of the leaf mod by registering four mod-bus listeners: client setup,
 * model baking, a sprite source and a resource pack. Leaf block-state models are discovered once
 * at client setup and again whenever baked models are modified. Each time the baked models are
 * modified, every discovered leaf model is replaced in the baked model map by the wrapper chosen
 * by the configured leaf type. Geometry and lighting caches are cleared before wrapping, so the
 * new models do not reuse data from an earlier bake.
 */
package dev.eldevex.waybetterleaves.client;

import com.mojang.logging.LogUtils;

import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.slf4j.Logger;

public final class WayBetterLeavesClient {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Starts empty and is replaced as a whole map, never mutated; volatile makes each new
     * reference visible to other threads.
     */
    private volatile Map<ModelResourceLocation, BlockState> leafModels = Map.of();

    public WayBetterLeavesClient(IEventBus modBus) {
        modBus.addListener(this::clientSetup);
        modBus.addListener(this::modifyBakedModels);
        modBus.addListener(OpaqueLeafSpriteSource::register);
        modBus.addListener(LabPbrResourcePack::register);
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // The enqueued work runs later on the main thread, not on the thread that delivers the
        // setup event.
        event.enqueueWork(() -> {
            leafModels = LeafModelDiscovery.discover();
            LOGGER.info("Detected {} leaf block-state models", leafModels.size());
        });
    }

    private void modifyBakedModels(ModelEvent.ModifyBakingResult event) {
        // Discovery runs again here because a model rebake can follow a resource reload.
        leafModels = LeafModelDiscovery.discover();
        LeafQuadLighting.clearCache();
        WayBetterLeavesModel.clearGeometryCache();
        PlusLeavesModel.clearGeometryCache();
        Map<ModelResourceLocation, BakedModel> models = getModelMap(event);
        WayBetterLeavesConfig.LeafType type = WayBetterLeavesConfig.type();
        int wrapped = 0;

        for (Map.Entry<ModelResourceLocation, BlockState> entry : leafModels.entrySet()) {
            ModelResourceLocation location = entry.getKey();
            BakedModel original = models.get(location);
            // Skip missing models and ones that are already wrapped
            if (original == null
                    || original instanceof NativeLeavesModel
                    || original instanceof WayBetterLeavesModel
                    || original instanceof PlusLeavesModel) {
                continue;
            }

            // When the mod is disabled, the original model is put back unchanged but still counted
            // in the log total.
            BakedModel model = !WayBetterLeavesConfig.enabled() ? original : switch (type) {
                case NATIVE -> new NativeLeavesModel(original);
                case CLASSIC -> new WayBetterLeavesModel(original, entry.getValue());
                case PLUS -> new PlusLeavesModel(original, entry.getValue(), event.getTextureGetter());
            };
            // Writing into the map returned by getModelMap assumes that map is mutable.
            models.put(location, model);
            wrapped++;
        }

        LOGGER.info("Applied {} leaf geometry to {} leaf block-state models", type, wrapped);
    }

    // Looked up reflectively because the accessor differs between NeoForge versions
    @SuppressWarnings("unchecked")
    private static Map<ModelResourceLocation, BakedModel> getModelMap(ModelEvent.ModifyBakingResult event) {
        try {
            try {
                return (Map<ModelResourceLocation, BakedModel>) event.getClass().getMethod("getModels").invoke(event);
            } catch (NoSuchMethodException ignored) {
                // Fallback path: the models are read from the baking result's blockStateModels
                // accessor.
                Object result = event.getClass().getMethod("getBakingResult").invoke(event);
                return (Map<ModelResourceLocation, BakedModel>) result.getClass().getMethod("blockStateModels").invoke(result);
            }
        } catch (ReflectiveOperationException exception) {
            // Any reflective failure, including a missing fallback method, aborts model
            // modification with this exception.
            throw new IllegalStateException("Cannot access baked block models", exception);
        }
    }
}

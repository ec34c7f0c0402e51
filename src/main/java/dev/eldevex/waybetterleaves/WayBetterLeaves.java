/*
 * Client-only mod entry point: the constructor registers the client config, a config screen
 * factory and three mod-bus listeners. On each model bake, modifyBakedModels clears the geometry
 * and lighting caches of the leaf model classes. It then walks the baked block-state model map and
 * replaces each leaf model with a NativeLeavesModel, which is wrapped again in CLASSIC or PLUS
 * geometry when that type is configured. The enabled flag and the type are read during the bake,
 * so a change to either applies when models are next baked.
 */
package dev.eldevex.waybetterleaves;

import com.mojang.logging.LogUtils;

import dev.eldevex.waybetterleaves.client.LabPbrResourcePack;
import dev.eldevex.waybetterleaves.client.LeafModelDiscovery;
import dev.eldevex.waybetterleaves.client.LeafQuadLighting;
import dev.eldevex.waybetterleaves.client.NativeLeavesModel;
import dev.eldevex.waybetterleaves.client.OpaqueLeafSpriteSource;
import dev.eldevex.waybetterleaves.client.PlusLeavesModel;
import dev.eldevex.waybetterleaves.client.WayBetterLeavesConfigScreen;
import dev.eldevex.waybetterleaves.client.WayBetterLeavesModel;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;

@Mod(value = WayBetterLeaves.MOD_ID, dist = Dist.CLIENT)
public final class WayBetterLeaves {
    public static final String MOD_ID = "waybetterleaves";

    private static final Logger LOGGER = LogUtils.getLogger();

    public WayBetterLeaves(IEventBus modBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, WayBetterLeavesConfig.SPEC);
        modContainer.registerExtensionPoint(
                IConfigScreenFactory.class,
                (container, parent) -> new WayBetterLeavesConfigScreen(parent)
        );

        modBus.addListener(this::modifyBakedModels);
        modBus.addListener(OpaqueLeafSpriteSource::register);
        modBus.addListener(LabPbrResourcePack::register);
    }

    private void modifyBakedModels(ModelEvent.ModifyBakingResult event) {
        // Caches are cleared before any model is built, so geometry or lighting computed for an
        // earlier bake is not reused with the new models.
        WayBetterLeavesModel.clearGeometryCache();
        PlusLeavesModel.clearGeometryCache();
        LeafQuadLighting.clearCache();
        Map<BlockState, BlockStateModel> models = event.getBakingResult().blockStateModels();
        WayBetterLeavesConfig.LeafType type = WayBetterLeavesConfig.type();
        int wrapped = 0;

        for (Map.Entry<BlockState, BlockStateModel> entry : models.entrySet()) {
            BlockState state = entry.getKey();
            BlockStateModel original = entry.getValue();
            // Skips non-leaf and blacklisted states, and skips any model that is already one of
            // the three wrapper types, so a repeated event never wraps a model twice.
            if (!LeafModelDiscovery.isBushyLeaf(state)
                    || original instanceof NativeLeavesModel
                    || original instanceof WayBetterLeavesModel
                    || original instanceof PlusLeavesModel) {
                continue;
            }

            NativeLeavesModel model = new NativeLeavesModel(original);
            // When the mod is disabled, the original model is put back unchanged but is still
            // counted. NATIVE uses the native wrapper alone, while CLASSIC and PLUS layer their
            // geometry over it.
            BlockStateModel replacement = !WayBetterLeavesConfig.enabled() ? original : switch (type) {
                case NATIVE -> model;
                case CLASSIC -> new WayBetterLeavesModel(model);
                case PLUS -> new PlusLeavesModel(model);
            };
            entry.setValue(replacement);
            wrapped++;
        }

        // The logged type is the configured one, even when the mod is disabled and nothing was
        // reshaped.
        LOGGER.info("Applied {} leaf geometry to {} leaf block-state models", type, wrapped);
    }
}

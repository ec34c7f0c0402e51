// Stand-in for NeoForge's ModelEvent: ModifyBakingResult lets mods replace baked block-state models.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    public static final class ModifyBakingResult extends ModelEvent {
        private final BakingResult bakingResult;

        public ModifyBakingResult(BakingResult bakingResult) {
            this.bakingResult = bakingResult;
        }

        public BakingResult getBakingResult() {
            return bakingResult;
        }
    }

    /** The baked models; the map is mutable, and what it holds after the event is what is drawn. */
    public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels) {
    }
}

// Stand-in for Minecraft's BlockStateModelPart: quads per cull side (null for unculled) and lighting.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.util.TriState;

public interface BlockStateModelPart {
    List<BakedQuad> getQuads(@Nullable Direction side);

    boolean useAmbientOcclusion();

    TriState ambientOcclusion();

    Material.Baked particleMaterial();

    int materialFlags();
}

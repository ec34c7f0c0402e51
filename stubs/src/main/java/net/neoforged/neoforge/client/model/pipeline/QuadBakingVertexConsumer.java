// Stand-in for NeoForge's QuadBakingVertexConsumer: gathers four vertices and bakes them into a BakedQuad.
package net.neoforged.neoforge.client.model.pipeline;

import com.mojang.blaze3d.platform.Transparency;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.joml.Vector3f;

/**
 * NeoForge's class implements VertexConsumer, but this stub implements no interface, so it cannot
 * be passed where a VertexConsumer is expected.
 */
public final class QuadBakingVertexConsumer {
    private final Vector3f[] positions = new Vector3f[4];
    private final long[] uvs = new long[4];
    private final int[] normals = new int[4];
    private final int[] colors = new int[4];
    private int vertex = -1;
    private Material.Baked material;
    private Transparency transparency;
    private int tintIndex = -1;
    private Direction direction = Direction.DOWN;
    private boolean shade = true;
    private boolean ambientOcclusion = true;

    public void setSprite(Material.Baked material, Transparency transparency) {
        this.material = material;
        this.transparency = transparency;
    }

    public void setTintIndex(int tintIndex) {
        this.tintIndex = tintIndex;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setShade(boolean shade) {
        this.shade = shade;
    }

    public void setAmbientOcclusion(boolean ambientOcclusion) {
        this.ambientOcclusion = ambientOcclusion;
    }

    /** Starts the next vertex; the setters below apply to it. */
    public QuadBakingVertexConsumer addVertex(float x, float y, float z) {
        positions[++vertex] = new Vector3f(x, y, z);
        return this;
    }

    public QuadBakingVertexConsumer setColor(int argb) {
        colors[vertex] = argb;
        return this;
    }

    /** Packs u into the high and v into the low 32 bits. */
    public QuadBakingVertexConsumer setUv(float u, float v) {
        uvs[vertex] = (long) Float.floatToRawIntBits(u) << 32 | Float.floatToRawIntBits(v) & 0xFFFFFFFFL;
        return this;
    }

    /** Packs each component, scaled to -127..127, into one byte: x low, then y, then z. */
    public QuadBakingVertexConsumer setNormal(float x, float y, float z) {
        normals[vertex] = ((byte) Math.round(x * 127) & 0xFF) | ((byte) Math.round(y * 127) & 0xFF) << 8
                | ((byte) Math.round(z * 127) & 0xFF) << 16;
        return this;
    }

    public BakedQuad bakeQuad() {
        if (vertex != 3) {
            throw new IllegalStateException("A quad needs four vertices, got " + (vertex + 1));
        }
        vertex = -1;
        BakedQuad.MaterialInfo info = new BakedQuad.MaterialInfo(material.sprite(), transparency, transparency,
                tintIndex, shade, 0, ambientOcclusion);
        return new BakedQuad(positions[0], positions[1], positions[2], positions[3],
                uvs[0], uvs[1], uvs[2], uvs[3], direction, info, normals.clone(), colors.clone());
    }
}

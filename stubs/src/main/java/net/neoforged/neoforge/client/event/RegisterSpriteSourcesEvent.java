// Stand-in for NeoForge's RegisterSpriteSourcesEvent: registers sprite source types that atlas definitions name.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public final class RegisterSpriteSourcesEvent extends Event {
    private final Map<Identifier, MapCodec<? extends SpriteSource>> types;

    public RegisterSpriteSourcesEvent(Map<Identifier, MapCodec<? extends SpriteSource>> types) {
        this.types = types;
    }

    public void register(Identifier id, MapCodec<? extends SpriteSource> codec) {
        if (types.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Duplicate sprite source type: " + id);
        }
    }
}

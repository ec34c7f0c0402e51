// Stand-in for Minecraft's BuiltInRegistries: the block registry, filled by the stand-in client.
package net.minecraft.core.registries;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();

    private BuiltInRegistries() {
    }

    public static final class Registry<T> implements Iterable<T> {
        private final Map<Identifier, T> byId = new LinkedHashMap<>();
        private final Map<T, Identifier> byValue = new LinkedHashMap<>();

        /**
         * Registering an id again overwrites it; the game throws.
         */
        public T register(Identifier id, T value) {
            byId.put(id, value);
            byValue.put(value, id);
            return value;
        }

        /**
         * Unknown ids give null here; the game's block registry gives air instead.
         */
        public @Nullable T getValue(Identifier id) {
            return byId.get(id);
        }

        public Identifier getKey(T value) {
            return byValue.get(value);
        }

        public Set<Identifier> keySet() {
            return byId.keySet();
        }

        @Override
        public Iterator<T> iterator() {
            return byId.values().iterator();
        }
    }
}

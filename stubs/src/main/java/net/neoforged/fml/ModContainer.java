// Stand-in for FML's ModContainer: one loaded mod, its config files and extension points.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModContainer {
    private final String modId;
    private final Path configDir;
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(String modId, Path configDir) {
        this.modId = modId;
        this.configDir = configDir;
    }

    /** Loads the spec from CONFIG_DIR/MODID-TYPE.toml at once. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // Unlike FML, which reads the config file later during config loading, this stub reads it
        // within this call.
        spec.load(configDir.resolve(modId + "-" + type.extension() + ".toml"));
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}

// Stand-in for NeoForge's ModConfigSpec: typed values kept in a TOML file with night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private FileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Writes the defaults where the file or a value is missing, and resets a value that fails its check. */
    public void load(Path file) {
        // NeoForge's config tracker loads, corrects and saves the file, and its spec has no such
        // method; this stub does that work only when load is called.
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        FileConfig loaded = FileConfig.builder(file, TomlFormat.instance()).sync().build();
        loaded.load();
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            if (!value.validator.test(loaded.get(value.path))) {
                loaded.set(value.path, value.raw(value.defaultValue));
                corrected = true;
            }
        }
        config = loaded;
        if (corrected) {
            save();
        }
    }

    public void save() {
        loaded().save();
    }

    private FileConfig loaded() {
        if (config == null) {
            throw new IllegalStateException("Cannot use config values before the config is loaded");
        }
        return config;
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                       Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, defaultValue,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        /** Throws IllegalStateException until the spec is loaded. */
        public T get() {
            return value(spec.loaded().get(path));
        }

        public void set(T value) {
            spec.loaded().set(path, raw(value));
        }

        /** The form kept in the file. */
        Object raw(Object value) {
            return value instanceof List<?> list ? new ArrayList<>(list) : value;
        }

        @SuppressWarnings("unchecked")
        T value(Object raw) {
            return (T) raw;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean);
        }
    }

    /** Kept in the file by constant name. */
    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(String path, E defaultValue) {
            // This check needs the exact constant name, while NeoForge's defineEnum by default
            // matches names ignoring case.
            super(path, defaultValue, raw -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .anyMatch(constant -> constant.name().equals(raw)));
            type = defaultValue.getDeclaringClass();
        }

        @Override
        Object raw(Object value) {
            return ((Enum<?>) value).name();
        }

        @Override
        E value(Object raw) {
            return Enum.valueOf(type, (String) raw);
        }
    }
}

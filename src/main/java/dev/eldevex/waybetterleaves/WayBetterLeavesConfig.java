/*
 * Builds the client config spec in a static block and exposes each value through static getters
 * and setters. Each getter catches IllegalStateException from the read and returns that value's
 * default instead, so it always yields a usable answer. Setters only change values in memory, and
 * save() writes them through the spec. Blacklist entries are validated against a lowercase
 * namespace:path pattern.
 */
package dev.eldevex.waybetterleaves;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WayBetterLeavesConfig {
    /**
     * Block ids from other mods whose names end in _leaves, so the name test in LeafModelDiscovery
     * would match them, but which are excluded from reshaping by default.
     */
    private static final List<String> DEFAULT_BLACKLIST = List.of(
            "malum:hanging_azure_runewood_leaves",
            "malum:hanging_runewood_leaves",
            "malum:hanging_soulwood_leaves",
            "bloomingnature:floating_leaves",
            "betterend:lucernia_outer_leaves",
            "betterend:tenanea_outer_leaves",
            "spawn:fallen_leaves"
    );

    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.BooleanValue ENABLED;
    private static final ModConfigSpec.BooleanValue AMBIENT_OCCLUSION;
    private static final ModConfigSpec.BooleanValue DIRECTIONAL_SHADING;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLIST;
    private static final ModConfigSpec.EnumValue<LeafType> TYPE;
    private static final ModConfigSpec.BooleanValue CULLING;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        ENABLED = builder.define("enabled", true);
        AMBIENT_OCCLUSION = builder.define("ambientOcclusion", false);
        DIRECTIONAL_SHADING = builder.define("directionalShading", false);
        TYPE = builder.defineEnum("type", LeafType.PLUS);
        CULLING = builder.define("culling", true);
        // An empty list is accepted, so the user can clear the blacklist entirely. Each element is
        // checked with isBlockId, so any element that is not a String, or is malformed, fails
        // validation.
        BLACKLIST = builder.defineListAllowEmpty(
                "blacklist",
                DEFAULT_BLACKLIST,
                WayBetterLeavesConfig::isBlockId
        );
        SPEC = builder.build();
    }

    private WayBetterLeavesConfig() {
    }

    /**
     * Matches id.toString() exactly against the entries. For example, "minecraft:oak_leaves"
     * matches only an identical entry, and a different case does not match. The list is rebuilt on
     * every call.
     */
    public static boolean isBlacklisted(Object id) {
        return blacklist().contains(id.toString());
    }

    public static LeafType type() {
        try {
            return TYPE.get();
        } catch (IllegalStateException exception) {
            // Same value as the spec default for "type".
            return LeafType.PLUS;
        }
    }

    public static boolean enabled() {
        return booleanValue(ENABLED, true);
    }

    public static boolean ambientOcclusion() {
        return booleanValue(AMBIENT_OCCLUSION, false);
    }

    public static boolean directionalShading() {
        return booleanValue(DIRECTIONAL_SHADING, false);
    }

    public static boolean culling() {
        return booleanValue(CULLING, true);
    }

    public static List<String> blacklist() {
        try {
            // Elements are mapped through toString because the stored list has a wildcard type.
            // The result is an unmodifiable list.
            return BLACKLIST.get().stream().map(Object::toString).toList();
        } catch (IllegalStateException exception) {
            return DEFAULT_BLACKLIST;
        }
    }

    public static List<String> defaultBlacklist() {
        return DEFAULT_BLACKLIST;
    }

    public static void setType(LeafType type) {
        TYPE.set(type);
    }

    public static void setEnabled(boolean enabled) {
        ENABLED.set(enabled);
    }

    public static void setAmbientOcclusion(boolean ambientOcclusion) {
        AMBIENT_OCCLUSION.set(ambientOcclusion);
    }

    public static void setDirectionalShading(boolean directionalShading) {
        DIRECTIONAL_SHADING.set(directionalShading);
    }

    public static void setCulling(boolean culling) {
        CULLING.set(culling);
    }

    public static void setBlacklist(List<String> blacklist) {
        // List.copyOf detaches the stored value from the caller's list and throws
        // NullPointerException if any element is null.
        BLACKLIST.set(List.copyOf(blacklist));
    }

    public static void save() {
        SPEC.save();
    }

    /**
     * Public access to the same pattern check that the spec uses to validate blacklist entries.
     */
    public static boolean isValidBlockId(String value) {
        return isBlockId(value);
    }

    private static boolean isBlockId(Object value) {
        // Namespace allows a-z, 0-9, _ . - and the path also allows /. For example,
        // "minecraft:block/oak_leaves" passes, "oak_leaves" fails because it has no colon, and
        // "Minecraft:oak" fails because of the uppercase letter.
        return value instanceof String id && id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+");
    }

    private static boolean booleanValue(ModConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (IllegalStateException exception) {
            return fallback;
        }
    }

    public enum LeafType {
        NATIVE,
        CLASSIC,
        PLUS
    }
}

// Stand-in for Minecraft's InclusiveRange: a range that includes both ends.
package net.minecraft.util;

public record InclusiveRange<T>(T minInclusive, T maxInclusive) {
}

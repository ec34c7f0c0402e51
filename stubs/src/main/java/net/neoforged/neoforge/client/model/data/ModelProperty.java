// Stand-in for NeoForge's ModelProperty: a key into ModelData, compared by identity.
package net.neoforged.neoforge.client.model.data;

public final class ModelProperty<T> {
}

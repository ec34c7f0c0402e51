// Stand-in for Minecraft's CycleButton: shows "Name: value" and moves to the next value when clicked.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public final class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueText;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, Builder<T> builder,
                        OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = builder.values;
        this.valueText = builder.valueText;
        this.onValueChange = onValueChange;
        index = Math.max(0, values.indexOf(builder.initialValue));
        updateMessage();
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        // Shows the literal words ON and OFF, where Minecraft uses its translated option texts.
        return new Builder<Boolean>(value -> Component.literal(value ? "ON" : "OFF"), initialValue)
                .withValues(List.of(true, false));
    }

    public static <T> Builder<T> builder(Function<T, Component> valueText, T initialValue) {
        return new Builder<>(valueText, initialValue);
    }

    public T getValue() {
        return values.get(index);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        // Always steps forward; Minecraft's button steps back when Shift is held.
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    private void updateMessage() {
        message = Component.literal(name.getString() + ": " + valueText.apply(getValue()).getString());
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueText;
        private final T initialValue;
        private List<T> values;

        private Builder(Function<T, Component> valueText, T initialValue) {
            this.valueText = valueText;
            this.initialValue = initialValue;
            this.values = List.of(initialValue);
        }

        public Builder<T> withValues(List<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name,
                                     OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, this, onValueChange);
        }
    }
}

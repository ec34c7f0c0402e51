// Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen draws, one plain text line per element.
// Colours are ARGB: text whose alpha byte is 0 is fully transparent and is not drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public final class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int color) {
        if (color >>> 24 == 0) return;
        drawn.add(String.format("text \"%s\" centred at %d,%d colour #%08X", text.getString(), x, y, color));
    }

    public void widget(AbstractWidget widget, String content) {
        drawn.add(String.format("%s %s at %d,%d size %dx%d%s", widget.getClass().getSimpleName(), content,
                widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), widget.isFocused() ? " focused" : ""));
    }

    public List<String> drawn() {
        return drawn;
    }
}

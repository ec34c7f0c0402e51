// Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen draws, one plain text line per element.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public final class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int color) {
        drawn.add(String.format("text \"%s\" centred at %d,%d colour #%06X", text.getString(), x, y, color & 0xFFFFFF));
    }

    public void widget(AbstractWidget widget, String content) {
        drawn.add(String.format("%s %s at %d,%d size %dx%d%s", widget.getClass().getSimpleName(), content,
                widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), widget.isFocused() ? " focused" : ""));
    }

    public List<String> drawn() {
        return drawn;
    }
}

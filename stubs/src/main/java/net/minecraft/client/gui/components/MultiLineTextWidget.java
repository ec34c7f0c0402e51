// Stand-in for Minecraft's MultiLineTextWidget: text wrapped at word breaks to a width and a number of rows.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class MultiLineTextWidget extends AbstractWidget {
    private final Font font;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxRows = Integer.MAX_VALUE;
    private List<String> lines = List.of();

    public MultiLineTextWidget(int x, int y, Component message, Font font) {
        super(x, y, 0, 0, message);
        this.font = font;
        active = false;
        layout();
    }

    public MultiLineTextWidget setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        layout();
        return this;
    }

    public MultiLineTextWidget setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        layout();
        return this;
    }

    private void layout() {
        List<String> wrapped = new ArrayList<>();
        String line = "";
        // Breaks only at spaces, so a word wider than maxWidth stays whole on one line;
        // Minecraft's splitter also breaks inside such words and at line feeds.
        for (String word : message.getString().split(" ")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && font.width(longer) > maxWidth) {
                wrapped.add(line);
                longer = word;
            }
            line = longer;
        }
        wrapped.add(line);
        lines = wrapped.subList(0, Math.min(maxRows, wrapped.size()));
        width = lines.stream().mapToInt(font::width).max().orElse(0);
        height = lines.size() * font.lineHeight;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.widget(this, "\"" + String.join(" / ", lines) + "\"");
    }
}

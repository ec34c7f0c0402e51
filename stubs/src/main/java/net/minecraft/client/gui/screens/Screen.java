// Stand-in for Minecraft's Screen: holds widgets, draws them in order and hands them clicks, text and keys.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Drops the widgets and builds them again for this size. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    protected void init() {
    }

    public void resize(int width, int height) {
        init(minecraft, width, height);
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** The widget under the point takes focus before it handles the click. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        for (AbstractWidget widget : children) {
            if (widget.active && widget.isMouseOver(mouseX, mouseY)) {
                // Focuses the widget before it handles the click; Minecraft focuses a child only
                // once it accepts the click.
                children.forEach(other -> other.setFocused(other == widget));
                return widget.mouseClicked(mouseX, mouseY);
            }
        }
        return false;
    }

    public boolean charTyped(char character) {
        // Tries each widget in turn; Minecraft asks only the focused one.
        return children.stream().anyMatch(widget -> widget.charTyped(character));
    }

    public boolean keyPressed(int key) {
        // Escape always closes here; Minecraft first checks shouldCloseOnEsc.
        if (key == GuiEventListener.KEY_ESCAPE) {
            onClose();
            return true;
        }
        return children.stream().anyMatch(widget -> widget.keyPressed(key));
    }
}

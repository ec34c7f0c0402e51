// Stand-in for Minecraft's ContainerObjectSelectionList: a scrolling list of rows that each hold widgets.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget {
    private final List<E> children = new ArrayList<>();
    private final int itemHeight;
    private double scrollAmount;
    private E focused;

    protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.itemHeight = itemHeight;
    }

    public int getRowWidth() {
        return 220;
    }

    public List<E> children() {
        return children;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected boolean removeEntry(E entry) {
        if (entry == focused) {
            setFocused((E) null);
        }
        boolean removed = children.remove(entry);
        setScrollAmount(scrollAmount);
        return removed;
    }

    public void setFocused(@Nullable E entry) {
        if (focused != null) {
            focused.setFocused(null);
        }
        focused = entry;
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused) {
            setFocused((E) null);
        }
    }

    /** Clamped to 0..(rows' height + 4 - list height). */
    public void setScrollAmount(double amount) {
        double max = Math.max(0, children.size() * itemHeight + 4 - height);
        scrollAmount = Math.max(0, Math.min(max, amount));
    }

    private int rowTop(int index) {
        return y + 4 - (int) scrollAmount + index * itemHeight;
    }

    /**
     * Only rows wholly inside the list are drawn and clickable; the real list also draws and
     * clicks rows that are partly visible, clipped at its edges.
     */
    private boolean rowVisible(int index) {
        return rowTop(index) >= y && rowTop(index) + itemHeight <= y + height;
    }

    /** Lays each row out (content left, top and width) and draws the rows that fit inside the list. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.widget(this, children.size() + " rows, scrolled " + (int) scrollAmount);
        int left = x + (width - getRowWidth()) / 2;
        for (int index = 0; index < children.size(); index++) {
            E entry = children.get(index);
            entry.setBounds(left, rowTop(index), getRowWidth(), itemHeight - 4);
            if (rowVisible(index)) {
                entry.extractContent(graphics, mouseX, mouseY, entry.isMouseOver(mouseX, mouseY), partialTick);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY) {
        for (int index = 0; index < children.size(); index++) {
            E entry = children.get(index);
            if (rowVisible(index) && entry.isMouseOver(mouseX, mouseY)) {
                setFocused(entry);
                entry.mouseClicked(mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean charTyped(char character) {
        return focused != null && focused.charTyped(character);
    }

    @Override
    public boolean keyPressed(int key) {
        return focused != null && focused.keyPressed(key);
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private int contentX;
        private int contentY;
        private int contentWidth;
        private int contentHeight;
        private GuiEventListener focused;

        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                                            float partialTick);

        public int getContentX() {
            return contentX;
        }

        public int getContentY() {
            return contentY;
        }

        public int getContentWidth() {
            return contentWidth;
        }

        void setBounds(int x, int y, int width, int height) {
            contentX = x;
            contentY = y;
            contentWidth = width;
            contentHeight = height;
        }

        public void setFocused(@Nullable GuiEventListener child) {
            if (focused != null) {
                focused.setFocused(false);
            }
            focused = child;
            if (child != null) {
                child.setFocused(true);
            }
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= contentX && mouseY >= contentY && mouseX < contentX + contentWidth
                    && mouseY < contentY + contentHeight;
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY) {
            // The first child under the mouse takes focus and gets the click even if it does not
            // handle it; the real container tries each child in turn and focuses one only after
            // its mouseClicked returns true.
            for (GuiEventListener child : children()) {
                if (child.isMouseOver(mouseX, mouseY)) {
                    setFocused(child);
                    return child.mouseClicked(mouseX, mouseY);
                }
            }
            return false;
        }

        @Override
        public boolean charTyped(char character) {
            return focused != null && focused.charTyped(character);
        }

        @Override
        public boolean keyPressed(int key) {
            return focused != null && focused.keyPressed(key);
        }
    }
}

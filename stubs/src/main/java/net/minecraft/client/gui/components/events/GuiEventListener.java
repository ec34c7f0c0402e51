// Stand-in for Minecraft's GuiEventListener: takes clicks, typed characters and keys.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    int KEY_ESCAPE = 256;
    int KEY_BACKSPACE = 259;

    /**
     * Clicks carry no mouse button, unlike Minecraft's.
     */
    default boolean mouseClicked(double mouseX, double mouseY) {
        return false;
    }

    default boolean charTyped(char character) {
        return false;
    }

    default boolean keyPressed(int key) {
        return false;
    }

    default void setFocused(boolean focused) {
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }
}

// Stand-in for Minecraft's EditBox: a one-line text field that takes typed text while focused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Component hint = Component.empty();

    public EditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(x, y, width, height, narration);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = this.value.length();
    }

    public String getValue() {
        return value;
    }

    public void moveCursorToStart(boolean select) {
        // Ignores select, since this stub keeps no selection.
        cursor = 0;
    }

    /** Puts the cursor at the clicked character; text starts 4 pixels in. */
    @Override
    protected void onClick(double mouseX, double mouseY) {
        // Counts every character as wide as "m"; Minecraft measures the actual text to place the
        // cursor.
        cursor = Math.max(0, Math.min(value.length(), (int) Math.round((mouseX - x - 4) / font.width("m"))));
    }

    @Override
    public boolean charTyped(char character) {
        if (!isFocused()) {
            return false;
        }
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + character + value.substring(cursor);
            cursor++;
        }
        return true;
    }

    @Override
    public boolean keyPressed(int key) {
        // Handles only Backspace; Minecraft also takes Delete, the arrows, Home and End.
        if (!isFocused() || key != KEY_BACKSPACE) {
            return false;
        }
        if (cursor > 0) {
            value = value.substring(0, cursor - 1) + value.substring(cursor);
            cursor--;
        }
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.widget(this, value.isEmpty() ? "hint \"" + hint.getString() + "\"" : "\"" + value + "\"");
    }
}

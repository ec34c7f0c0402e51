/*
 * Lets the player edit a list of block IDs, shown as rows that each have a text field and a remove
 * button. The rows work on a draft. init() rebuilds the list from draftValues, and resize() copies
 * the current row text back into the draft first, so edits survive a re-layout. Done trims the
 * rows, skips blank ones, checks each ID and passes a deduplicated list to the save handler.
 * Cancel returns to the parent screen without calling the handler.
 */
package dev.eldevex.waybetterleaves.client;

import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class WayBetterLeavesBlacklistScreen extends Screen {
    private static final Component TITLE = Component.literal("Leaf Blacklist");
    private final Screen parent;
    /**
     * Row text kept between re-inits; starts as the values passed in.
     */
    private final List<String> draftValues = new ArrayList<>();
    private final Consumer<List<String>> saveHandler;
    private BlacklistList blacklistList;
    private Component status = Component.empty();

    public WayBetterLeavesBlacklistScreen(Screen parent, List<String> values, Consumer<List<String>> saveHandler) {
        super(TITLE);
        this.parent = parent;
        draftValues.addAll(values);
        this.saveHandler = saveHandler;
    }

    @Override protected void init() {
        // The list is at most 420 wide with at least 14 px on each side, and at least 44 tall;
        // e.g. a 300-wide screen gives a 272-wide list placed at x = 14.
        int listWidth = Math.min(420, width - 28);
        int listTop = 50;
        int listHeight = Math.max(44, height - 126);
        blacklistList = new BlacklistList(minecraft, listWidth, listHeight, listTop);
        blacklistList.setX((width - listWidth) / 2);
        // Every draft value becomes a row, blank ones included.
        draftValues.forEach(blacklistList::addValue);
        addRenderableWidget(blacklistList);

        int addWidth = Math.min(180, listWidth);
        addRenderableWidget(Button.builder(Component.literal("+ Add block"), button -> addEntry()).bounds((width - addWidth) / 2, height - 68, addWidth, 20).build());

        int buttonWidth = 100;
        int gap = 8;
        // Centres two 100-px buttons with an 8-px gap; e.g. a width of 400 puts Cancel at 96 and
        // Done at 204.
        int left = (width - buttonWidth * 2 - gap) / 2;
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose()).bounds(left, height - 32, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> saveValues()).bounds(left + buttonWidth + gap, height - 32, buttonWidth, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, TITLE, width / 2, 10, 0xFFFFFFFF);
        graphics.centeredText(font, Component.literal("One block ID per row. Listed leaves keep their original appearance."), width / 2, 28, 0xFF808080);
        // The error line is drawn only when a failed save has set a message.
        if (!status.getString().isEmpty()) graphics.centeredText(font, status, width / 2, height - 44, 0xFFFF5555);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override public void onClose() {
        minecraft.setScreenAndShow(parent);
    }

    /**
     * blacklistList is null before the first init; otherwise the typed values are saved so the
     * re-init that follows rebuilds the same rows.
     */
    @Override public void resize(int width, int height) {
        if (blacklistList != null) {
            draftValues.clear();
            draftValues.addAll(blacklistList.values());
        }
        super.resize(width, height);
    }

    @Override public boolean isPauseScreen() {
        return true;
    }

    private void addEntry() {
        // The new blank row gets focus and is scrolled into view; any previous error message is
        // cleared.
        BlacklistEntry entry = blacklistList.addValue("");
        blacklistList.focusEntry(entry);
        status = Component.empty();
    }

    private void saveValues() {
        // LinkedHashSet drops duplicate IDs but keeps the order they were first seen.
        Set<String> values = new LinkedHashSet<>();
        List<String> invalid = new ArrayList<>();
        for (String entry : blacklistList.values()) {
            String value = entry.trim();
            if (value.isEmpty()) continue;
            if (WayBetterLeavesConfig.isValidBlockId(value)) values.add(value);
            else invalid.add(value);
        }
        // A single invalid ID blocks the save; only the first is reported and the screen stays
        // open.
        if (!invalid.isEmpty()) {
            status = Component.literal("Invalid block ID: " + invalid.get(0));
            return;
        }
        saveHandler.accept(List.copyOf(values));
        minecraft.setScreenAndShow(parent);
    }

    private static final class BlacklistList extends ContainerObjectSelectionList<BlacklistEntry> {
        private BlacklistList(Minecraft minecraft, int width, int height, int top) {
            // Each row is 28 px tall.
            super(minecraft, width, height, top, 28);
        }

        @Override public int getRowWidth() {
            // Row width is capped at 390 and kept 24 px narrower than the list.
            return Math.min(390, getWidth() - 24);
        }

        private BlacklistEntry addValue(String value) {
            BlacklistEntry entry = new BlacklistEntry(this, value);
            addEntry(entry);
            return entry;
        }

        private void removeValue(BlacklistEntry entry) {
            removeEntry(entry);
        }

        private List<String> values() {
            return children().stream().map(BlacklistEntry::value).toList();
        }

        private void focusEntry(BlacklistEntry entry) {
            setFocused(entry);
            entry.focusInput();
            // New rows are appended at the end, so scrolling as far as possible brings the new row
            // into view.
            setScrollAmount(Double.MAX_VALUE);
        }
    }

    private static final class BlacklistEntry extends ContainerObjectSelectionList.Entry<BlacklistEntry> {
        /**
         * Each row owns its widgets; their real positions are set on every render in
         * extractContent.
         */
        private final EditBox input = new EditBox(Minecraft.getInstance().font, 0, 0, 100, 20, Component.literal("Block ID"));
        private final Button removeButton;
        private final List<AbstractWidget> children;

        private BlacklistEntry(BlacklistList owner, String value) {
            input.setMaxLength(256);
            input.setHint(Component.literal("namespace:block_name"));
            input.setValue(value);
            input.moveCursorToStart(false);
            // The button removes this row from the list that created it.
            removeButton = Button.builder(Component.literal("-"), button -> owner.removeValue(this)).bounds(0, 0, 24, 20).build();
            children = List.of(input, removeButton);
        }

        @Override public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int y = getContentY() + 2;
            int left = getContentX();
            int entryWidth = getContentWidth();
            // The field takes the row width minus 32, leaving an 8-px gap before the 24-px button
            // at the right edge; e.g. width 390 gives a 358-wide field and the button at left +
            // 366.
            input.setRectangle(entryWidth - 32, 20, left, y);
            removeButton.setPosition(left + entryWidth - 24, y);
            input.extractRenderState(graphics, mouseX, mouseY, partialTick);
            removeButton.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        /**
         * The same two-widget list serves input and narration, so both widgets get events and are
         * narrated.
         */
        @Override public List<? extends GuiEventListener> children() {
            return children;
        }

        @Override public List<? extends NarratableEntry> narratables() {
            return children;
        }

        private String value() {
            return input.getValue();
        }

        private void focusInput() {
            setFocused(input);
        }
    }
}

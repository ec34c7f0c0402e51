/*
 * Edits the mod's settings as a draft and writes them only when Save & Reload is pressed. The
 * constructor copies the current configuration into the selected* fields and the blacklist list.
 * init builds the cycle buttons from those fields, and each button callback writes its new value
 * back. This lets the draft survive the widget rebuild that follows a return from the blacklist
 * editor or the reset prompt. Cancel returns to the parent untouched. Saving pushes the button
 * values and a de-duplicated blacklist into WayBetterLeavesConfig, saves it, returns to the parent
 * and reloads resource packs.
 */
package dev.eldevex.waybetterleaves.client;

import dev.eldevex.waybetterleaves.WayBetterLeavesConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Client configuration screen for Way Better Leaves.
 *
 * <p>It exposes the configuration through user-initiated reset and save actions and asks
 * Minecraft to reload resources after persisting a modified configuration.</p>
 */
public final class WayBetterLeavesConfigScreen extends Screen {
    private static final Component TITLE = Component.literal("Way Better Leaves");

    private final Screen parent;
    /**
     * Draft blacklist owned by this screen; the blacklist editor's callback and resetValues refill
     * it in place rather than reassigning the field, so the same list object is kept throughout.
     */
    private final List<String> blacklist = new ArrayList<>();

    /**
     * Draft option values; init reads them to choose each button's starting value, so they must be
     * current before any navigation that makes init run again.
     */
    private boolean selectedEnabled;
    private boolean selectedAmbientOcclusion;
    private boolean selectedDirectionalShading;
    private WayBetterLeavesConfig.LeafType selectedType;
    private boolean selectedCulling;

    /**
     * Recreated on every init; saveValues and the snapshot steps read their current values.
     */
    private CycleButton<Boolean> enabledButton;
    private CycleButton<Boolean> ambientOcclusionButton;
    private CycleButton<Boolean> directionalShadingButton;
    private CycleButton<WayBetterLeavesConfig.LeafType> typeButton;
    private CycleButton<Boolean> cullingButton;
    /**
     * Set in init from the computed top and used when drawing the title.
     */
    private int titleY;

    /**
     * Creates a configuration screen returning to {@code parent} after a save or cancellation.
     */
    public WayBetterLeavesConfigScreen(Screen parent) {
        super(TITLE);
        this.parent = parent;
        selectedEnabled = WayBetterLeavesConfig.enabled();
        selectedAmbientOcclusion = WayBetterLeavesConfig.ambientOcclusion();
        selectedDirectionalShading = WayBetterLeavesConfig.directionalShading();
        selectedType = WayBetterLeavesConfig.type();
        selectedCulling = WayBetterLeavesConfig.culling();
        blacklist.addAll(WayBetterLeavesConfig.blacklist());
    }

    @Override
    protected void init() {
        // Content is at most 420 wide with 16-pixel margins; at width 480 this gives contentWidth
        // 420, contentLeft 30, columnWidth (420 - 12) / 2 = 204 and rightColumn 30 + 204 + 12 =
        // 246.
        int contentWidth = Math.min(420, width - 32);
        int contentLeft = (width - contentWidth) / 2;
        int columnGap = 12;
        int columnWidth = (contentWidth - columnGap) / 2;
        int rightColumn = contentLeft + columnWidth + columnGap;
        // Centers a block about 228 pixels tall, never starting above y 4; at height 300, top is
        // 36, and the rows below sit at fixed offsets of 20, 44, 82, 106, 140 and 164 from it.
        int top = Math.max(4, (height - 228) / 2);
        titleY = top;

        enabledButton = CycleButton.onOffBuilder(selectedEnabled)
                .create(contentLeft, top + 20, columnWidth, 20, Component.literal("Enabled"),
                        (button, value) -> selectedEnabled = value);
        addRenderableWidget(enabledButton);

        // Offers every LeafType in declaration order, labelled through typeName.
        typeButton = CycleButton.<WayBetterLeavesConfig.LeafType>builder(this::typeName, selectedType)
                .withValues(List.of(WayBetterLeavesConfig.LeafType.values()))
                .create(rightColumn, top + 20, columnWidth, 20, Component.literal("Style"),
                        (button, value) -> selectedType = value);
        addRenderableWidget(typeButton);

        addRenderableWidget(new MultiLineTextWidget(contentLeft, top + 44,
                Component.literal("On applies these settings. Off restores original leaf models."),
                font).setMaxWidth(columnWidth).setMaxRows(5));
        addRenderableWidget(new MultiLineTextWidget(rightColumn, top + 44,
                Component.literal("Native: original. Classic: face panels. Plus: three large crossed planes."),
                font).setMaxWidth(columnWidth).setMaxRows(6));

        ambientOcclusionButton = CycleButton.onOffBuilder(selectedAmbientOcclusion)
                .create(contentLeft, top + 82, columnWidth, 20, Component.literal("Ambient Occlusion"),
                        (button, value) -> selectedAmbientOcclusion = value);
        addRenderableWidget(ambientOcclusionButton);

        directionalShadingButton = CycleButton.onOffBuilder(selectedDirectionalShading)
                .create(rightColumn, top + 82, columnWidth, 20, Component.literal("Directional Shading"),
                        (button, value) -> selectedDirectionalShading = value);
        addRenderableWidget(directionalShadingButton);

        addRenderableWidget(new MultiLineTextWidget(contentLeft, top + 106,
                Component.literal("Darkens leaf corners near neighboring blocks."),
                font).setMaxWidth(columnWidth).setMaxRows(3));
        addRenderableWidget(new MultiLineTextWidget(rightColumn, top + 106,
                Component.literal("Lights differently angled leaf faces differently."),
                font).setMaxWidth(columnWidth).setMaxRows(3));

        cullingButton = CycleButton.onOffBuilder(selectedCulling)
                .create(contentLeft, top + 140, columnWidth, 20, Component.literal("Culling"),
                        (button, value) -> selectedCulling = value);
        addRenderableWidget(cullingButton);

        // The label holds the blacklist size at the time init runs, so it refreshes when the
        // screen is shown again after the editor changes the list.
        addRenderableWidget(Button.builder(blacklistButtonText(), button -> openBlacklist())
                .bounds(rightColumn, top + 140, columnWidth, 20).build());

        addRenderableWidget(new MultiLineTextWidget(contentLeft, top + 164,
                Component.literal("On removes faces hidden by solid blocks or neighboring leaves. Off uses original behavior."),
                font).setMaxWidth(columnWidth).setMaxRows(4));
        addRenderableWidget(new MultiLineTextWidget(rightColumn, top + 164,
                Component.literal("Listed blocks keep their original model, lighting, and culling."),
                font).setMaxWidth(columnWidth).setMaxRows(4));

        // The action row is anchored 32 pixels above the lower edge, independent of top.
        int buttonY = height - 32;
        int gap = 6;
        int resetWidth = 72;
        int cancelWidth = 72;
        // Save takes up to 140 pixels of what the two fixed 72-pixel buttons and two gaps leave;
        // at contentWidth 420 that is min(140, 264) = 140, giving rowWidth 296 centered at x (480
        // - 296) / 2 = 92.
        int saveWidth = Math.min(140, contentWidth - resetWidth - cancelWidth - gap * 2);
        int rowWidth = resetWidth + cancelWidth + saveWidth + gap * 2;
        int buttonX = (width - rowWidth) / 2;
        addRenderableWidget(Button.builder(Component.literal("Reset"), button -> confirmReset())
                .bounds(buttonX, buttonY, resetWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(buttonX + resetWidth + gap, buttonY, cancelWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Save & Reload"), button -> saveValues())
                .bounds(buttonX + resetWidth + cancelWidth + gap * 2, buttonY, saveWidth, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   float partialTick) {
        // The title is drawn first, in opaque white, and super then renders the widgets.
        graphics.centeredText(font, TITLE, width / 2, titleY, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Reached by the Cancel button and, through the standard screen key handling, by Escape; the
     * draft is dropped together with this instance.
     */
    @Override
    public void onClose() {
        // Cancellation leaves the currently applied configuration unchanged.
        minecraft.setScreenAndShow(parent);
    }

    /**
     * Returning true makes the game pause while this screen is open in single-player.
     */
    @Override
    public boolean isPauseScreen() {
        return true;
    }

    /** Formats enum values without Java identifier formatting in the configuration UI. */
    private Component typeName(WayBetterLeavesConfig.LeafType type) {
        return enumName(type);
    }

    /**
     * Lower-cases the whole constant name and then upper-cases only its first letter, so PLUS
     * becomes Plus; underscores would be kept as they are.
     */
    private Component enumName(Enum<?> entry) {
        String value = entry.name().toLowerCase(Locale.ROOT);
        return Component.literal(Character.toUpperCase(value.charAt(0)) + value.substring(1));
    }

    private Component blacklistButtonText() {
        return Component.literal("Blacklist (" + blacklist.size() + ")");
    }

    /**
     * Preserves unsaved option changes while entering the nested blacklist editor.
     */
    private void openBlacklist() {
        // Copies each button's value into the draft before leaving, because returning to this
        // screen runs init again and rebuilds every button from these fields.
        selectedEnabled = enabledButton.getValue();
        selectedAmbientOcclusion = ambientOcclusionButton.getValue();
        selectedDirectionalShading = directionalShadingButton.getValue();
        selectedType = typeButton.getValue();
        selectedCulling = cullingButton.getValue();
        // The editor receives the draft list and a callback that clears and refills it, so an
        // applied edit changes the list this screen later saves.
        minecraft.setScreenAndShow(new WayBetterLeavesBlacklistScreen(this, blacklist, values -> {
            blacklist.clear();
            blacklist.addAll(values);
        }));
    }

    /**
     * Resets the in-screen draft after explicit user confirmation.
     */
    private void confirmReset() {
        // Same snapshot as in openBlacklist: if the user cancels, init rebuilds the buttons from
        // these fields and the unsaved choices remain.
        selectedEnabled = enabledButton.getValue();
        selectedAmbientOcclusion = ambientOcclusionButton.getValue();
        selectedDirectionalShading = directionalShadingButton.getValue();
        selectedType = typeButton.getValue();
        selectedCulling = cullingButton.getValue();
        // Both answers come back to this same instance; on Confirm the draft is reset first, so
        // the rebuilt widgets show the defaults.
        minecraft.setScreenAndShow(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                resetValues();
            }
            minecraft.setScreenAndShow(this);
        }, Component.literal("Reset all settings?"),
                Component.literal("This replaces every unsaved setting and blacklist entry with the defaults. Select Save & Reload afterward to apply them."),
                Component.literal("Confirm"), CommonComponents.GUI_CANCEL));
    }

    /**
     * Restores draft values without persisting them. Pressing Save is still required.
     */
    private void resetValues() {
        // Defaults are fixed here: on, no ambient occlusion, no directional shading, Plus style,
        // culling on; the blacklist comes from WayBetterLeavesConfig.defaultBlacklist.
        selectedEnabled = true;
        selectedAmbientOcclusion = false;
        selectedDirectionalShading = false;
        selectedType = WayBetterLeavesConfig.LeafType.PLUS;
        selectedCulling = true;
        blacklist.clear();
        blacklist.addAll(WayBetterLeavesConfig.defaultBlacklist());
    }

    /**
     * Persists the complete configuration and reloads resources.
     */
    private void saveValues() {
        // LinkedHashSet drops repeats while keeping first-seen order, so a draft of [a, b, a] is
        // saved as [a, b].
        List<String> uniqueBlacklist = new ArrayList<>(new LinkedHashSet<>(blacklist));
        // Values are taken straight from the buttons, not from the selected* fields.
        WayBetterLeavesConfig.setEnabled(enabledButton.getValue());
        WayBetterLeavesConfig.setAmbientOcclusion(ambientOcclusionButton.getValue());
        WayBetterLeavesConfig.setDirectionalShading(directionalShadingButton.getValue());
        WayBetterLeavesConfig.setType(typeButton.getValue());
        WayBetterLeavesConfig.setCulling(cullingButton.getValue());
        WayBetterLeavesConfig.setBlacklist(uniqueBlacklist);
        // All six setters run before save, so the written configuration holds the full set of
        // values together.
        WayBetterLeavesConfig.save();
        minecraft.setScreenAndShow(parent);
        // The reload runs after the parent screen is shown, so block models are baked again under
        // the saved settings.
        minecraft.reloadResourcePacks();
    }
}

/*
 * Opens the config screen with the "config waybetterleaves" command and clicks fixed window
 * coordinates to toggle options, reset, save, cancel and edit the blacklist in its own screen.
 * Results are checked in the written config file, in the text dump that the "screen" command
 * returns, and in the models after a reload. Each constant is a click command, and the blacklist
 * ones only hit their buttons while the blacklist screen is open.
 */
package dev.eldevex.waybetterleaves.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.eldevex.waybetterleaves.TestGame;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the screens through the stand-in client at its 854x480 window. */
class ConfigScreensTest {
    private static final String ENABLED = "click 300 150";
    private static final String STYLE = "click 500 150";
    private static final String CULLING = "click 300 270";
    private static final String BLACKLIST = "click 500 270";
    private static final String RESET = "click 300 455";
    private static final String SAVE = "click 500 455";
    /**
     * CONFIRM and CONFIRM_CANCEL only apply while the reset question is showing.
     */
    private static final String CONFIRM = "click 300 180";
    private static final String CONFIRM_CANCEL = "click 500 180";
    private static final String ADD = "click 427 415";
    private static final String REMOVE_FIRST = "click 610 60";
    private static final String BLACKLIST_CANCEL = "click 373 455";
    private static final String DONE = "click 481 455";

    @TempDir
    Path dir;

    /**
     * Opens the main config screen first and then the blacklist editor from it, so that is the
     * screen left open.
     */
    private TestGame openBlacklist(String config) throws Exception {
        TestGame game = TestGame.start(dir, config);
        game.run("config waybetterleaves", BLACKLIST);
        return game;
    }

    /** Typed straight into the screen, so leading and trailing spaces stay. */
    private static void type(String text) {
        // Each UTF-16 unit goes to charTyped on whichever screen is open, which is enough for the
        // ASCII ids used here.
        text.chars().forEach(character -> Minecraft.getInstance().getScreen().charTyped((char) character));
    }

    @Test
    void saveWritesEveryOptionAndTheBlacklistOnceThenReloads() throws Exception {
        // a:b is listed twice, so the save has to write it once.
        TestGame game = TestGame.start(dir, "blacklist = [\"a:b\", \"a:b\", \"c:d\"]\n");
        assertInstanceOf(PlusLeavesModel.class, TestGame.model("minecraft:oak_leaves"));
        // The two clicks at height 210 turn on ambient occlusion and directional shading, as the
        // lines checked below show.
        game.run("config waybetterleaves", ENABLED, STYLE, "click 300 210", "click 500 210", CULLING, SAVE);
        String config = game.config();
        for (String line : new String[] {"enabled = false", "type = \"NATIVE\"", "ambientOcclusion = true",
                "directionalShading = true", "culling = false", "blacklist = [\"a:b\", \"c:d\"]"}) {
            assertTrue(config.contains(line), config);
        }
        // Saving closes the screen.
        assertNull(Minecraft.getInstance().getScreen());
        // Reloaded: with the mod off, the leaf is back to its original model.
        assertFalse(TestGame.model("minecraft:oak_leaves") instanceof PlusLeavesModel);
    }

    @Test
    void cancelChangesNothing() throws Exception {
        TestGame game = TestGame.start(dir, null);
        String before = game.config();
        // The click at 390 455 closes the screen without writing, as the two assertions check.
        game.run("config waybetterleaves", STYLE, "click 390 455");
        assertNull(Minecraft.getInstance().getScreen());
        assertEquals(before, game.config());
    }

    @Test
    void resetAsksFirstAndResetsOnlyTheDraft() throws Exception {
        TestGame game = TestGame.start(dir, "type = \"CLASSIC\"\nblacklist = []\n");
        String before = game.config();
        // Reset first asks for confirmation and changes nothing yet.
        assertTrue(game.run("config waybetterleaves", CULLING, RESET).endsWith("screen: Reset all settings?"));
        // Cancelling the question keeps the draft: culling is off from the click and the style is
        // Classic from the file.
        String screen = game.run(CONFIRM_CANCEL, "screen");
        assertTrue(screen.contains("text \"Way Better Leaves\"") && screen.contains("\"Culling: OFF\"") && screen.contains("\"Style: Classic\""), screen);
        // Confirming restores the defaults in the draft: culling on, Plus style and seven
        // blacklist entries. The file stays as it was because nothing was saved.
        screen = game.run(RESET, CONFIRM, "screen");
        assertTrue(screen.contains("\"Culling: ON\"") && screen.contains("\"Style: Plus\"")
                && screen.contains("\"Blacklist (7)\""), screen);
        assertEquals(before, game.config());
    }

    @Test
    void blacklistEditorHandsBackTrimmedUniqueIds() throws Exception {
        TestGame game = openBlacklist("blacklist = [\"a:b\", \"c:d\"]\n");
        // Removes a:b, adds a row and fills it with c:d padded with spaces, then adds a row
        // holding the maple id. The maple leaf is placed first so its rendering can be checked
        // after the save.
        game.run("place 0 0 0 othermod:maple_leaves", REMOVE_FIRST, ADD);
        type(" c:d ");
        game.run(ADD, "type othermod:maple_leaves");
        // Trimmed, the padded c:d equals the existing row and counts once, which leaves 2 entries.
        assertTrue(game.run(DONE, "screen").contains("\"Blacklist (2)\""));
        game.run(SAVE);
        assertTrue(game.config().contains("blacklist = [\"c:d\", \"othermod:maple_leaves\"]"), game.config());
        // Once saved and reloaded, the now blacklisted maple leaf reports its part with the
        // DEFAULT ambient occlusion state, not one set by the mod.
        assertEquals("part 0: ambient occlusion true (DEFAULT)", game.run("render 0 0 0").split("\n")[1]);
    }

    @Test
    void anInvalidIdBlocksDoneWithItsMessage() throws Exception {
        TestGame game = openBlacklist(null);
        // Uppercase letters make this id invalid.
        game.run(ADD, "type Bad:Id");
        String screen = game.run(DONE, "screen");
        // Done keeps the blacklist screen open and shows the rejected id.
        assertTrue(screen.startsWith("screen Leaf Blacklist") && screen.contains("text \"Invalid block ID: Bad:Id\""), screen);
        // The title and hint are drawn in opaque colours too.
        assertTrue(screen.contains("text \"Leaf Blacklist\"") && screen.contains("text \"One block ID per row."), screen);
    }

    @Test
    void cancelAndEscapeDiscardTheEdits() throws Exception {
        TestGame game = openBlacklist(null);
        // The default list has seven entries, and Cancel leaves it at seven.
        game.run(ADD, "type x:y", BLACKLIST_CANCEL);
        assertTrue(game.run("screen").contains("\"Blacklist (7)\""));
        // Escape throws away the removal in the same way Cancel does.
        game.run(BLACKLIST, REMOVE_FIRST, "key escape");
        assertTrue(game.run("screen").contains("\"Blacklist (7)\""));
    }

    @Test
    void resizeKeepsUnsavedRows() throws Exception {
        TestGame game = openBlacklist("blacklist = []\n");
        // The resize rebuilds the screen, and the typed row must still be there.
        game.run(ADD, "type x:y", "resize 600 400");
        String screen = game.run("screen");
        assertTrue(screen.contains("BlacklistList 1 rows") && screen.contains("EditBox \"x:y\""), screen);
    }
}

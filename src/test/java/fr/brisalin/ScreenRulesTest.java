/*
 * Checks the rules under the remote's screen by driving a Game, built over a fresh directory with
 * brisalin:remote in hand, through console lines. It then reads back the drawn screen, the printed
 * lines and the files left in config. The lines of a test run in order on one open screen, so each
 * click acts on whatever the lines before it opened, paged or selected. Refusals are checked as
 * on-screen texts with no chat line, and limits by the values and entry counts stored on disk.
 */
package fr.brisalin;

import static fr.brisalin.ScreenJobsTest.q;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the screen's jobs rest on: paging, refusals, clamping. */
class ScreenRulesTest {
    /**
     * JUnit gives each test its own empty directory, so the scale and favourites files start
     * absent, which the favourites test checks before its first save.
     */
    @TempDir Path dir;
    Game game;

    @BeforeEach void start() throws Exception { game = new Game(dir); game.run("hold brisalin:remote"); }

    String run(String... lines) { return String.join("\n", game.run(lines)); }
    /**
     * Float.parseFloat allows whitespace around the number but throws NumberFormatException on any
     * other text in the file.
     */
    float storedScale() throws Exception { return Float.parseFloat(Files.readString(dir.resolve("config/brisalin_ui_scale.txt"))); }

    @Test void dimensionListPagesByFour() {
        for (String id : "a b c d".split(" ")) {
            ResourceKey<net.minecraft.world.level.Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("brisalin", id));
            game.host.server.levels.put(key, new ServerLevel(game.host.server, key, 0, 256));
        }
        String s = run("use", "field 4 none:none", "click CHOOSE DIMENSION", "screen");
        assertTrue(s.contains(q("brisalin:a")) && s.contains(q("brisalin:d")) && !s.contains("minecraft:the_end"), s);
        // After brisalin:a to brisalin:d fill the first page of four, the host's overworld,
        // the_end and the_nether make up the second, so the second ▼ has to leave the view where
        // it is.
        s = run("click ▼", "click ▼", "screen"); // the last page, and not past it
        assertTrue(s.contains(q("minecraft:the_end")) && s.contains(q("minecraft:the_nether")) && !s.contains("brisalin:a"), s);
        assertTrue(run("click ▲", "screen").contains(q("brisalin:a")));
        // Picking the_end writes it into field 4 and closes the list: the button shows ▼ again and
        // the_nether is no longer drawn.
        s = run("click ▼", "click the_end", "screen");
        assertTrue(s.contains(q("minecraft:the_end")) && s.contains(q("CHOOSE DIMENSION ▼")) && !s.contains("the_nether"), s);
    }

    @Test void destinationRefusesBadFormsWithoutSending() {
        String s = run("use 3 63 3", "use", "field 1 abc", "click PREVISUALISER", "screen");
        assertTrue(s.contains(q("Invalid coordinates")), s);
        // With X now valid, a dimension without the modid:nom form is the only fault left, and it
        // gets its own message.
        String t = run("field 1 1", "field 4 nether", "click ACTIVATE THE BEAM", "screen");
        assertTrue(t.contains(q("Dimension invalide : modid:nom")), t);
        // A Y of 99999999999 is past the int maximum of 2147483647 and is refused with the same
        // message as letters.
        String u = run("field 4 minecraft:overworld", "field 2 99999999999", "click TELEPORT MYSELF", "screen");
        assertTrue(u.contains(q("Invalid coordinates")), u);
        String v = run("click TARGETED BLOCK", "screen"); // nothing under the crosshair
        assertTrue(v.contains(q("Look at a block before opening the remote")), v);
        // The first output is cut where the screen opens because selecting the block with use 3 63
        // 3 prints its own chat line; after that no refusal may chat or close the screen.
        for (String out : new String[] {s.substring(s.indexOf("[screen] open")), t, u, v})
            assertFalse(out.contains("[chat]") || out.contains("[screen] closed"), out);
    }

    @Test void scannerPagesOfSix() {
        String[] names = "Alpha Bravo Charlie Delta Echo Foxtrot Golf Hotel India Juliet Kilo Lima Mike".split(" ");
        // Cow i stands at x = i + 2 from the player at the origin, so Alpha is 2m away and each
        // next name one metre further, up to Mike at 14m.
        for (int i = 0; i < names.length; i++) game.run("spawn cow " + names[i] + " " + (i + 2) + " 64 0");
        String s = run("use", "click Scanner", "click START THE SCAN", "click >", "screen");
        // Thirteen cows in pages of six: Alpha to Foxtrot (2 to 7m), Golf to Lima (8 to 13m), then
        // Mike alone, so one > shows the second page.
        assertTrue(s.contains(q("Golf • 8m")) && s.contains(q("Lima • 13m")) && !s.contains("Foxtrot") && !s.contains("Mike"), s);
        s = run("click >", "click >", "screen"); // the last page, and not past it
        assertTrue(s.contains(q("Mike • 14m")) && !s.contains("Lima"), s);
        s = run("click <", "screen");
        assertTrue(s.contains(q("Golf • 8m")) && !s.contains("Mike") && !s.contains("[chat]"), s);
    }

    @Test void targetsBeamRefusedWithoutTwoDifferentPlayers() {
        game.run("join Alice 20 64 20", "use", "click Targets");
        String refused = q("Select source, then destination");
        String s = run("click BEAM SOURCE", "screen");
        assertTrue(s.contains(refused) && !s.contains("[chat]"), s);
        s = run("click TO: Alice", "click BEAM SOURCE", "screen");
        assertTrue(s.contains(refused) && !s.contains("[chat]"), s);
        // Choosing Alice as source while she is the destination clears the destination, drawn as a
        // dash, so the pair is still incomplete.
        s = run("click SOURCE: Alice", "click BEAM SOURCE", "screen"); // one player cannot be both
        assertTrue(s.contains(q("Destination: —")) && s.contains(refused) && !s.contains("[chat]"), s);
        // The reverse also holds: making her the destination again clears the source.
        s = run("click TO: Alice", "click BEAM SOURCE", "screen");
        assertTrue(s.contains(q("Source: —")) && s.contains(refused) && !s.contains("[chat]"), s);
    }

    @Test void favouritesPagesOfSevenRefusalsAndLimit() throws Exception {
        game.run("use", "click Favourites");
        assertTrue(run("click RENAME", "screen").contains(q("Select a favourite")));
        assertTrue(run("click SAVE THE DESTINATION", "screen").contains(q("Enter a name")));
        assertTrue(run("click DELETE", "screen").contains(q("Select a favourite")));
        assertFalse(Files.exists(dir.resolve("config/brisalin_destinations.json")));
        // Eight named saves fill one page of seven and start a second, with F8 left selected.
        for (int i = 1; i <= 8; i++) game.run("field 1 F" + i, "click SAVE THE DESTINATION");
        String s = run("screen"); // the page of the new entry
        assertTrue(s.contains("F8  •") && !s.contains("F7  •"), s);
        s = run("click <", "screen");
        assertTrue(s.contains("F1  •") && s.contains("F7  •") && !s.contains("F8  •"), s);
        s = run("click >", "click >", "screen");
        assertTrue(s.contains("F8  •") && !s.contains("F7  •"), s);
        s = run("click DELETE", "screen"); // F8 was selected; its page is gone
        assertTrue(s.contains(q("Favourite deleted")) && s.contains("F7  •") && !s.contains("F8  •"), s);
        // The deletion also dropped the selection, so using a favourite is refused again.
        assertTrue(run("click USE AS DESTINATION", "screen").contains(q("Select a favourite")));
        // Seven entries remain and F8 to F100 adds 93 more, exactly 100.
        for (int i = 8; i <= 100; i++) game.run("field 1 F" + i, "click SAVE THE DESTINATION");
        assertTrue(run("field 1 Extra", "click SAVE THE DESTINATION", "screen").contains(q("100 destinations at most")));
        assertEquals(100, JsonParser.parseString(Files.readString(dir.resolve("config/brisalin_destinations.json"))).getAsJsonArray().size());
    }

    @Test void textSizeStepsByATenthWithin90And200Percent() throws Exception {
        game.run("use", "click Settings");
        // Twelve steps of a tenth would pass 200% from any start of 90% or more (0.9 + 1.2 = 2.1),
        // so the scale stops at 2.0.
        for (int i = 0; i < 12; i++) game.run("click TEXT +");
        assertTrue(run("screen").contains(q("Text size: 200%")));
        assertEquals(2.0F, storedScale());
        // A- lowers the same stored scale; twelve steps from 2.0 would reach 0.8, so it stops at
        // 0.9.
        for (int i = 0; i < 12; i++) game.run("click A-");
        assertEquals(0.9F, storedScale());
        game.run("click A+");
        // The step up from 0.9 is float arithmetic and need not give exactly 1.0, hence the
        // tolerance; the clamped ends compare exactly.
        assertEquals(1.0F, storedScale(), 1e-4F);
        // Three steps down from 1.0 would reach 0.7; the label and the file both stop at 90%.
        for (int i = 0; i < 3; i++) game.run("click TEXT -");
        assertTrue(run("screen").contains(q("Text size: 90%")));
        assertEquals(0.9F, storedScale());
    }
}

/*
 * Plays each button of the remote's screen through the console host and reads the result from the
 * screen dump, chat lines, entity list or config files. Every test starts a fresh game holding the
 * remote in its own temporary directory. The helpers join printed lines into one string, quote
 * texts the way the dump prints them and compare config files as JSON.
 */
package fr.brisalin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonParser;

import fr.brisalin.network.Network;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The remote's screen: one test per client job of issue 4, played through the console host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreenJobsTest {
    @TempDir Path dir;
    Game game;

    @BeforeEach void start() throws Exception { game = new Game(dir); game.run("hold brisalin:remote"); }

    /**
     * Joining with newlines lets one contains check cover all lines printed by the commands.
     */
    String run(String... lines) { return String.join("\n", game.run(lines)); }
    static String q(String text) { return '"' + text + '"'; }
    /**
     * The coordinate label as the screen prints it, five spaces between axes.
     */
    static String xyz(int x, int y, int z) { return q("X: " + x + "     Y: " + y + "     Z: " + z); }
    /**
     * Single quotes become double ones, and both sides are parsed, so whitespace and key order
     * don't matter.
     */
    void assertConfig(String file, String json) throws Exception {
        assertEquals(JsonParser.parseString(json.replace('\'', '"')), JsonParser.parseString(Files.readString(dir.resolve("config/" + file))));
    }

    @Test @Order(1) // first in this JVM: no earlier test has fetched the dimension list
    void remoteOpensOnDestinationWithTheServersDimensions() {
        String s = run("use", "screen");
        assertTrue(s.contains("[screen] open ASGARD / TRANSPORT CONTROL") && s.contains(q("NAVIGATION / DESTINATION")), s);
        s = run("click CHOOSE DIMENSION", "screen");
        assertTrue(s.contains(q("minecraft:the_nether")) && s.contains(q("minecraft:the_end")), s);
        assertTrue(run("click Scanner", "click X").contains("[screen] closed"));
        // Closing with X leaves host.minecraft.f_91080_ null.
        assertNull(game.host.minecraft.f_91080_);
    }

    /**
     * Without a dimension the command uses the player's current one, the nether after the tp. The
     * tick lets the server answer before the screen is read.
     */
    @Test void coordsCommandOpensOnThemInTheCurrentDimension() {
        String s = run("tp 5 64 5 minecraft:the_nether", "chat /asgardcoords 7 80 -3", "tick", "screen");
        assertTrue(s.contains("[screen] open") && s.contains(xyz(7, 80, -3)) && s.contains(q("minecraft:the_nether")), s);
        s = run("chat /asgardcoords 1 2 3 minecraft:the_end", "tick", "screen");
        assertTrue(s.contains(xyz(1, 2, 3)) && s.contains(q("minecraft:the_end")), s);
    }

    @Test void destinationButtonsFillTheForm() {
        String s = run("use", "tp 12 64 -7 minecraft:the_end", "click My position", "screen");
        assertTrue(s.contains(xyz(12, 64, -7)) && s.contains(q("minecraft:the_end")), s);
        // Aiming at 2, 63, 2 from the east fills 3, 63, 2, the position next to the aimed face,
        // one step up in x.
        s = run("look 2 63 2 east", "click TARGETED BLOCK", "screen");
        assertTrue(s.contains(xyz(3, 63, 2)), s);
        // Picking a dimension fills the field and puts the button label back to "CHOOSE DIMENSION
        // ▼".
        s = run("click CHOOSE DIMENSION", "click the_nether", "screen");
        assertTrue(s.contains(q("minecraft:the_nether")) && s.contains(q("CHOOSE DIMENSION ▼")), s);
    }

    @Test void destinationPreviewsBeamsAndTeleportsMyself() {
        // Fields 1 to 4 are x, y, z and dimension; the block selected at 3, 63, 3 is what the beam
        // moves to 10, 64, 0.
        game.run("use 3 63 3", "use", "field 1 10", "field 2 64", "field 3 0", "field 4 minecraft:overworld");
        assertTrue(run("click PREVISUALISER").contains("[Asgard] Destination valide : 10, 64, 0"));
        String s = run("click ACTIVATE THE BEAM", "tick 30", "show 10 64 0");
        assertTrue(s.contains("[screen] closed") && s.contains("[show] minecraft:stone at 10, 64, 0"), s);
        // Only x and z are retyped on reopening, y and the dimension stay as before, and the
        // player lands at the block centre 20.5, 64, 20.5.
        s = run("use", "field 1 20", "field 3 20", "click TELEPORT MYSELF", "tick 30", "entities");
        assertTrue(s.contains("[screen] closed") && s.contains("Dev minecraft:player at 20.5 64 20.5"), s);
    }

    /**
     * Cows stand at x 2 to 8, so the six nearest run from Alpha at 2m to Foxtrot at 7m, and Golf
     * at 8m is left out.
     */
    @Test void scannerShowsTheSixNearestAndSelectsOnTheServer() {
        String[] names = "Alpha Bravo Charlie Delta Echo Foxtrot Golf".split(" ");
        for (int i = 0; i < names.length; i++) game.run("spawn cow " + names[i] + " " + (i + 2) + " 64 0");
        String s = run("use", "click Scanner", "click START THE SCAN", "screen");
        assertTrue(s.contains(q("Alpha • 2m")) && s.contains(q("Foxtrot • 7m")) && !s.contains("Golf"), s);
        assertTrue(run("click Charlie").contains("[Asgard] Entite selectionnee : Charlie"));
        s = run("click SELECT MYSELF", "screen");
        assertTrue(s.contains("Entite selectionnee : Dev") && s.contains(q("Player selected.")), s);
    }

    /**
     * Dev stands at 0, 64, 0, so Alice arrives at 1.5, 64, 0.5, the centre of the block one step
     * up in x.
     */
    @Test void targetsBeamOnePlayerToAnother() {
        String s = run("join Alice 20 64 20", "use", "click Targets", "screen");
        assertTrue(s.contains("SOURCE: Alice") && s.contains("TO: Dev"), s);
        s = run("click SOURCE: Alice", "click TO: Dev", "click BEAM SOURCE", "tick 30", "entities");
        assertTrue(s.contains("Entite selectionnee : Alice") && s.contains("Alice minecraft:player at 1.5 64 0.5"), s);
    }

    @Test void structuresAndStargateButtons() {
        String s = run("use", "click Structures", "click TRANSFER THE STRUCTURE", "screen");
        assertTrue(s.contains(q("Select two corners with Shift + right-click on the blocks, then choose a destination.")), s);
        assertTrue(run("click TRANSFER DESTINATION", "screen").contains(q("NAVIGATION / DESTINATION")));
        Network.sendScan(game.host.player(), true, List.of("1|Old gate")); // a list from an earlier scan
        assertTrue(run("click Stargate", "screen").contains(q("Old gate")));
        s = run("click SCAN STARGATES", "screen"); // the server's answer, without gates, replaces it
        assertTrue(s.contains(q("Scan requested")) && !s.contains("Old gate"), s);
        s = run("click TRANSFER THE JSG", "screen");
        assertTrue(s.contains(q("Aim at a Stargate or a DHD with the stone to select the structure.")), s);
        assertTrue(run("click CHOOSE THE DESTINATION", "screen").contains(q("NAVIGATION / DESTINATION")));
    }

    /**
     * Saving writes one entry. Retyping x to 99 shows that using the favourite refills the saved
     * 11, 65, -4, and each rename and delete rewrites the file.
     */
    @Test void favouritesSaveRenameUseAndDelete() throws Exception {
        game.run("use", "field 1 11", "field 2 65", "field 3 -4", "field 4 minecraft:the_end", "click Favourites", "field 1 Home");
        String s = run("click SAVE THE DESTINATION", "screen");
        assertTrue(s.contains("Home  •  11 65 -4 • minecraft:the_end"), s);
        assertConfig("brisalin_destinations.json", "[{'name':'Home','dimension':'minecraft:the_end','x':11,'y':65,'z':-4}]");
        s = run("click Destination", "field 1 99", "click Favourites", "click Home  •", "field 1 Base", "click RENAME",
                "click USE AS DESTINATION", "screen");
        assertTrue(s.contains(xyz(11, 65, -4)) && s.contains(q("minecraft:the_end")), s);
        assertConfig("brisalin_destinations.json", "[{'name':'Base','dimension':'minecraft:the_end','x':11,'y':65,'z':-4}]");
        s = run("click Favourites", "click Base  •", "click DELETE", "screen");
        assertTrue(s.contains(q("Favourite deleted")) && !s.contains("Base  •"), s);
        assertConfig("brisalin_destinations.json", "[]");
    }

    @Test void lastDestinationKeptAndShownNextTime() throws Exception {
        // Closing the screen writes the form to the last-destination file with an empty name, and
        // the next opening reads it back.
        game.run("use", "field 1 31", "field 2 70", "field 3 -8", "field 4 minecraft:the_nether");
        assertTrue(run("click Scanner", "click X").contains("[screen] closed"));
        assertConfig("brisalin_last_destination.json", "{'name':'','dimension':'minecraft:the_nether','x':31,'y':70,'z':-8}");
        String s = run("use", "screen");
        assertTrue(s.contains(xyz(31, 70, -8)) && s.contains(q("minecraft:the_nether")), s);
    }

    /**
     * The anchor saved is the player's block 0, 64, 0, and the return from 30, 64, 30 lands at
     * 0.5, 64, 0.5.
     */
    @Test void emergencyAnchorThenReturn() {
        String s = run("use", "click Emergency", "click SAVE MY RESCUE POINT", "screen");
        assertTrue(s.contains("Point de secours enregistré : 0, 64, 0") && s.contains(q("Rescue point sent to the server.")), s);
        s = run("tp 30 64 30", "click ACTIVATE THE EMERGENCY RETURN", "tick 30", "entities");
        assertTrue(s.contains("[screen] closed") && s.contains("Dev minecraft:player at 0.5 64 0.5"), s);
    }

    @Test void beamMessageGivesAnEffectForItsLifetime() {
        game.run("tick 40", "spawn cow Bessie 5 64 5", "spawn cow Far 15 64 15"); // beams of earlier tests end first
        ServerLevel level = game.host.player().m_284548_();
        BlockPos at = new BlockPos(5, 64, 5);
        for (boolean arrival : new boolean[] {true, false}) {
            // An arrival beam draws on ticks 1 to 33 and a departure on ticks 1 to 23, each frame
            // with one beam and at least one particle and vertex; the next tick prints nothing.
            Network.sendBeam(level, at, arrival, 1.4F, 2.5F);
            for (int tick = 1; tick < (arrival ? 34 : 24); tick++) {
                String frame = run("tick"); // a throw for an unbalanced pose stack would print [host]
                assertTrue(frame.matches("\\[client] beams 1, particles [1-9]\\d*, beam vertices [1-9]\\d*, lifted 1"), tick + ": " + frame);
            }
            assertEquals("", run("tick"), "arrival " + arrival);
        }
        // A beam is started again, then f_91073_ is null for one tick; after it is restored no
        // beam remains to draw.
        Network.sendBeam(level, at, true, 1.4F, 2.5F);
        game.run("tick");
        ClientLevel shown = game.host.minecraft.f_91073_;
        game.host.minecraft.f_91073_ = null;
        game.run("tick");
        game.host.minecraft.f_91073_ = shown;
        assertEquals("", run("tick"));
    }

    /**
     * Captures the quoted text of a dump line that starts with two spaces and ends with its x,y
     * position.
     */
    static final Pattern TEXT = Pattern.compile(" {2}\"(.*)\" at -?\\d+,-?\\d+");

    /**
     * Clicks each tab in turn and gathers every text into a sorted set, failing on any line
     * printed under [host].
     */
    Set<String> textsOfTabs(String tabs) {
        Set<String> texts = new TreeSet<>();
        for (String tab : tabs.split(" ")) for (String line : game.run("click " + tab, "screen")) {
            assertFalse(line.startsWith("[host]"), line);
            Matcher m = TEXT.matcher(line);
            if (m.matches()) texts.add(m.group(1));
        }
        return texts;
    }

    @Test void labelsInTheChosenLanguage() {
        game.run("join Alice 20 64 20", "use");
        Set<String> en = textsOfTabs("Scanner Targets Destination Structures Stargate Favourites Emergency Settings");
        game.run("lang fr_fr");
        Set<String> fr = textsOfTabs("Scanner Cibles Destination Structures Stargate Favoris Urgence Options");
        assertTrue(en.containsAll(List.of("☆   Favourites", "ACTIVATE THE BEAM", "SAVE MY RESCUE POINT", "TEXT +")), en::toString);
        assertTrue(fr.containsAll(List.of("☆   Favoris", "ACTIVER LE FAISCEAU", "ENREGISTRER MON POINT DE SECOURS", "TEXTE +")), fr::toString);
        // No text may still hold a raw ui.brisalin key in either language.
        assertTrue(en.stream().noneMatch(t -> t.contains("ui.brisalin")) && fr.stream().noneMatch(t -> t.contains("ui.brisalin")));
    }
}

/*
 * Writes the last destination, three favourites and a text scale of 5 into the config directory
 * before the game starts, then opens the screen. The form shows the stored end destination. Only
 * the valid favourite, Tower, is listed, and the scale is read within its bounds.
 */
package fr.brisalin;

import static fr.brisalin.ScreenJobsTest.q;
import static fr.brisalin.ScreenJobsTest.xyz;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** After a restart: the config files, written before anything in this JVM opened the screen, show on it. */
class ScreenReadBackTest {
    @Test void screenShowsWhatTheConfigFilesHold(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("config"));
        Files.writeString(config.resolve("brisalin_last_destination.json"),
                "{'name':'','dimension':'minecraft:the_end','x':-40,'y':90,'z':12}".replace('\'', '"'));
        // Only Tower is complete; Broken has a dimension that is not a valid id, and the third
        // entry has no name.
        Files.writeString(config.resolve("brisalin_destinations.json"), ("[{'name':'Tower','dimension':'minecraft:the_nether','x':5,'y':70,'z':5},"
                + "{'name':'Broken','dimension':'Not Valid','x':1,'y':1,'z':1},{'dimension':'minecraft:overworld','x':2,'y':2,'z':2}]").replace('\'', '"'));
        Files.writeString(config.resolve("brisalin_ui_scale.txt"), "5");
        Game game = new Game(dir);
        String s = String.join("\n", game.run("hold brisalin:remote", "use", "screen"));
        assertTrue(s.contains(xyz(-40, 90, 12)) && s.contains(q("minecraft:the_end")), s);
        s = String.join("\n", game.run("click Favourites", "screen")); // entries without a valid dimension or a name dropped
        assertTrue(s.contains("Tower  •  5 70 5 • minecraft:the_nether") && !s.contains("Broken") && !s.contains("2 2 2"), s);
        // One TEXT - step takes 2.0 down to 1.9, shown as 190%.
        s = String.join("\n", game.run("click Settings", "click TEXT -", "screen")); // 5 read as 2.0, the most
        assertTrue(s.contains(q("Text size: 190%")), s);
    }
}

/*
 * Plays the remote's server jobs through a Game over a temporary directory, comparing the exact
 * list of lines it prints back: chat, sounds, particles, shown blocks and listed entities. Since
 * assertEquals compares lists element by element, the order of those lines is part of every check.
 * destination fills the four fields and presses a button, and screenTexts strips drawn texts out
 * of a screen dump. Timings are checked by stepping the game with tick lines.
 */
package fr.brisalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.brisalin.network.Network;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/** One test per server job, driven as a player drives it: console lines in, printed lines, blocks and entities out. */
class ServerJobsTest {
    /**
     * The operator's entity line where each test starts; it comes ahead of other entities in the
     * overworld lists checked here.
     */
    private static final String DEV = "[entity] Dev minecraft:player at 0 64 0";
    private Game game;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        game = new Game(dir);
        game.run("hold brisalin:remote");
    }

    /** The Destination tab of the remote's screen, filled in, then one of its buttons. */
    private List<String> destination(String button, int x, int y, int z, String dimension) {
        // The fields are filled right after use with no tab click, so this rests on the screen
        // opening on the Destination tab.
        return game.quiet("use", "field 1 " + x, "field 2 " + y, "field 3 " + z, "field 4 " + dimension, "click " + button);
    }

    /** The texts the open screen draws, without their positions. */
    private List<String> screenTexts() {
        // Keeps lines that start with two spaces and a quote, and cuts from index 3 to the last
        // "\" at ", so   "Near • 2m" at … gives Near • 2m.
        return game.run("screen").stream().filter(l -> l.startsWith("  \"")).map(l -> l.substring(3, l.lastIndexOf("\" at "))).toList();
    }

    @Test
    void theRemoteSelectsABlockARegionACreatureAndAPlayer() {
        // Sneaking, corners 0,60,0 and 3,63,3 span 4 by 4 by 4 blocks, the 64 positions reported;
        // useentity selects a creature and a player alike.
        assertEquals(List.of("[chat] [Asgard] Bloc selectionne : 3, 63, 3",
                "[chat] [Asgard] Coin A : 0, 60, 0 - shift + clic droit pour le coin B",
                "[chat] [Asgard] Zone selectionnee : 64 positions. La destination correspond au coin minimal XYZ.",
                "[chat] [Asgard] Entite selectionnee : Bessie", "[chat] [Asgard] Entite selectionnee : Alex"),
                game.quiet("use 3 63 3", "sneak on", "use 0 60 0", "use 3 63 3", "sneak off",
                        "spawn cow Bessie 5 64 5", "useentity Bessie", "join Alex 6 64 6", "useentity Alex"));
    }

    @Test
    void aBlockIsBeamedOutThenMovedAndBeamedIn24TicksLater() {
        game.quiet("use 3 63 3");
        assertEquals(List.of("[sound] brisalin:beam_out at 3 63 3 in minecraft:overworld", "[chat] [Asgard] Faisceau engage..."),
                destination("ACTIVATE THE BEAM", 10, 64, 10, "minecraft:overworld"));
        // After 23 ticks nothing has moved: the stone still stands at the source.
        assertEquals(List.of("[show] minecraft:stone at 3, 63, 3 in minecraft:overworld"), game.quiet("tick 23", "show 3 63 3"));
        // The 24th tick completes the move, leaving air behind and stone at 10, 64, 10.
        assertEquals(List.of("[sound] brisalin:beam_in at 10 64 10 in minecraft:overworld", "[chat] [Asgard] Teleportation terminee !",
                "[show] minecraft:air at 3, 63, 3 in minecraft:overworld", "[show] minecraft:stone at 10, 64, 10 in minecraft:overworld"),
                game.quiet("tick", "show 3 63 3", "show 10 64 10"));
    }

    @Test
    void aBeamedMobIsHeldThroughTheMoveAnd28TicksAfter() {
        game.quiet("spawn cow Bessie 5 64 5", "useentity Bessie");
        destination("ACTIVATE THE BEAM", 10, 64, 10, "minecraft:overworld");
        // The cow is frozen from the start of the beam, still at its source after 23 ticks.
        assertEquals(List.of(DEV, "[entity] Bessie minecraft:cow at 5 64 5 noai=true"), game.quiet("tick 23", "entities"));
        // On the 24th tick it lands on the block centre, 10 + 0.5, and stays frozen for 27 more
        // ticks.
        assertEquals(List.of("[sound] brisalin:beam_in at 10 64 10 in minecraft:overworld", "[chat] [Asgard] Teleportation terminee !",
                DEV, "[entity] Bessie minecraft:cow at 10.5 64 10.5 noai=true"), game.quiet("tick", "tick 27", "entities"));
        // The 28th tick after arrival releases it.
        assertEquals(List.of(DEV, "[entity] Bessie minecraft:cow at 10.5 64 10.5 noai=false"), game.quiet("tick", "entities"));
    }

    @Test
    void aBeamedPlayerLandsOnTheNearestSafeSpotAboveThePoint() {
        game.quiet("join Alex 20 64 20", "useentity Alex");
        // Y 50 is asked for, yet the sound and the player are at 64, the safe spot found above it.
        destination("ACTIVATE THE BEAM", 10, 50, 10, "minecraft:overworld");
        assertEquals(List.of("[sound] brisalin:beam_in at 10 64 10 in minecraft:overworld", "[chat] [Asgard] Teleportation terminee !",
                DEV, "[entity] Alex minecraft:player at 10.5 64 10.5"), game.quiet("tick 24", "entities"));
    }

    @Test
    void aRegionWithAChestIsBeamedToAnotherDimensionWithItsContents() {
        game.quiet("setblock 1 64 1 minecraft:chest");
        // Gives the chest's block entity an Items value so the copy can be checked for it.
        game.host.player().m_284548_().m_7702_(new BlockPos(1, 64, 1)).getPersistentData().m_128359_("Items", "diamond");
        game.quiet("sneak on", "use 0 63 0", "use 1 64 1", "sneak off");
        assertEquals(List.of("[sound] brisalin:beam_out at 0 63 0 in minecraft:overworld", "[chat] [Asgard] Faisceau engage..."),
                destination("ACTIVATE THE BEAM", 20, 70, 20, "minecraft:the_nether"));
        // Corner 0,63,0 maps to 20,70,20, an offset of 20, 7, 20, so the chest at 1,64,1 lands at
        // 21,71,21, keeping Items, with its stored x, y, z rewritten.
        assertEquals(List.of("[sound] brisalin:beam_in at 20 70 20 in minecraft:the_nether", "[chat] [Asgard] Teleportation terminee !",
                "[show] minecraft:air at 1, 64, 1 in minecraft:overworld", "[show] minecraft:air at 0, 63, 0 in minecraft:overworld",
                "[show] minecraft:stone at 20, 70, 20 in minecraft:the_nether",
                "[show] minecraft:chest at 21, 71, 21 in minecraft:the_nether {Items:\"diamond\",id:\"minecraft:chest\",x:21,y:71,z:21}"),
                game.quiet("tick 24", "show 1 64 1", "show 0 63 0", "show 20 70 20 minecraft:the_nether", "show 21 71 21 minecraft:the_nether"));
    }

    @Test
    void teleportMyselfBeamsTheOperatorToAnotherDimension() {
        // The button first selects the operator, then starts the beam as ACTIVATE THE BEAM does.
        assertEquals(List.of("[chat] [Asgard] Entite selectionnee : Dev", "[sound] brisalin:beam_out at 0 64 0 in minecraft:overworld",
                "[chat] [Asgard] Faisceau engage..."), destination("TELEPORT MYSELF", 10, 10, 10, "minecraft:the_nether"));
        assertEquals(List.of("[sound] brisalin:beam_in at 10 64 10 in minecraft:the_nether", "[chat] [Asgard] Teleportation terminee !",
                "[entity] Dev minecraft:player at 10.5 64 10.5"), game.quiet("tick 24", "entities minecraft:the_nether"));
    }

    @Test
    void thePreviewMarksTheEightCornersOfTheVolumeAndMovesNothing() {
        game.quiet("sneak on", "use 0 62 0", "use 2 63 1", "sneak off");
        // The region 0,62,0 to 2,63,1 is 3 by 2 by 2 blocks, so from 10,64,10 the marks sit at X
        // 10 or 13, Y 64 or 66, Z 10 or 12: the outer faces, not the last block.
        List<String> expected = new java.util.ArrayList<>(List.of("10 64 10", "10 64 12", "13 64 10", "13 64 12", "10 66 10", "10 66 12", "13 66 10", "13 66 12")
                .stream().map(c -> "[particles] minecraft:end_rod x14 at " + c + " in minecraft:overworld").toList());
        expected.add("[chat] [Asgard] Destination valide : 10, 64, 10 (minecraft:overworld). Repere lumineux temporaire. Aucun bloc deplace.");
        assertEquals(expected, destination("PREVISUALISER", 10, 64, 10, "minecraft:overworld"));
        // Thirty ticks later the source block and the destination are untouched.
        assertEquals(List.of("[show] minecraft:stone at 2, 63, 1 in minecraft:overworld", "[show] minecraft:air at 12, 65, 11 in minecraft:overworld"),
                game.quiet("tick 30", "show 2 63 1", "show 12 65 11"));
    }

    @Test
    void theRemoteActionsSelectTheNearestCreatureRecordTheAnchorBeamToItAndSelectThePlayer() {
        game.quiet("spawn cow Near 3 64 0", "spawn cow Far 40 64 0");
        // The cow 40 blocks away is not counted, so one creature is reported and selected.
        assertEquals(List.of("[chat] [Asgard] Entite selectionnee : Near",
                "[chat] [Asgard] Scan : 1 créature(s) détectée(s), la plus proche a été sélectionnée."), game.send(() -> Network.action(0)));
        assertEquals(List.of("[chat] [Asgard] Point de secours enregistré : 0, 64, 0"), game.send(() -> Network.action(1)));
        assertEquals(List.of("[chat] [Asgard] Entite selectionnee : Dev"), game.send(() -> Network.action(3)));
        // Moving away first makes the beam of action 2 run from 5,64,5 back to the point stored by
        // action 1.
        game.quiet("tp 5 64 5");
        assertEquals(List.of("[chat] [Asgard] Entite selectionnee : Dev", "[sound] brisalin:beam_out at 5 64 5 in minecraft:overworld",
                "[chat] [Asgard] Faisceau engage..."), game.send(() -> Network.action(2)));
        assertEquals(List.of("[sound] brisalin:beam_in at 0 64 0 in minecraft:overworld", "[chat] [Asgard] Teleportation terminee !",
                "[entity] Dev minecraft:player at 0.5 64 0.5"), game.quiet("tick 24", "entities").subList(0, 3));
    }

    @Test
    void theCreatureScanListsTheNearestFirstAndAPickedRowSelectsIt() {
        game.quiet("spawn cow Far 9 64 0", "spawn zombie Mid 0 64 5", "spawn cow Near 2 64 0", "spawn cow Away 30 64 30", "use", "click Scanner", "click START THE SCAN");
        // Distances from the origin are 2, 5 and 9 metres, nearest first; zombies are listed too,
        // and Away, about 42 blocks off, is not.
        assertEquals(List.of("Near • 2m", "Mid • 5m", "Far • 9m"), screenTexts().stream().filter(t -> t.contains(" • ")).toList());
        assertEquals(List.of("[chat] [Asgard] Entite selectionnee : Mid"), game.quiet("click Mid"));
    }

    @Test
    void theTargetsTabListsPlayersAndBeamsTheSourceBesideTheDestinationPlayer() {
        game.quiet("join Alex 40 64 40 minecraft:the_nether", "use", "click Targets", "click Refresh player list");
        List<String> texts = screenTexts();
        // The SOURCE row shortens the nether to minecraft:the_n while the TO row keeps
        // minecraft:overworld whole.
        assertTrue(texts.containsAll(List.of("TO: Dev | minecraft:overworld", "SOURCE: Alex | minecraft:the_n")), texts.toString());
        // Dev as source and Alex as destination: Dev lands one block east of Alex, 40 + 1 + 0.5 =
        // 41.5, while Alex stays put.
        assertEquals(List.of("[chat] [Asgard] Entite selectionnee : Dev", "[sound] brisalin:beam_out at 0 64 0 in minecraft:overworld",
                "[chat] [Asgard] Faisceau engage...", "[sound] brisalin:beam_in at 41 64 40 in minecraft:the_nether",
                "[chat] [Asgard] Teleportation terminee !", "[entity] Alex minecraft:player at 40 64 40", "[entity] Dev minecraft:player at 41.5 64 40.5"),
                game.quiet("click SOURCE: Dev", "click TO: Alex", "click BEAM SOURCE TO DESTINATION", "tick 24", "entities minecraft:the_nether"));
    }

    @Test
    void theDestinationTabOffersTheServersDimensionsSorted() {
        ResourceKey<net.minecraft.world.level.Level> zone = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("asgard", "zone"));
        game.host.server.levels.put(zone, new ServerLevel(game.host.server, zone, 0, 256));
        game.quiet("use", "click Destination", "click CHOOSE DIMENSION");
        List<String> texts = screenTexts();
        // With the list open its toggle reads CLOSE DIMENSION LIST, and the dimension rows are the
        // texts right after it.
        int list = texts.indexOf("CLOSE DIMENSION LIST") + 1;
        assertEquals(List.of("asgard:zone", "minecraft:overworld", "minecraft:the_end", "minecraft:the_nether"), texts.subList(list, list + 4));
    }

    @Test
    void aPlayerInLavaIsBeamedBackToTheRescuePoint() {
        game.quiet("use", "click Emergency", "click SAVE MY RESCUE POINT", "setblock 20 64 20 minecraft:lava", "tp 20 64 20");
        // One tick in lava is enough: beam out and in both happen within it, with no 24-tick wait
        // as for the remote's beam.
        assertEquals(List.of("[sound] brisalin:beam_out at 20 64 20 in minecraft:overworld", "[sound] brisalin:beam_in at 0 64 0 in minecraft:overworld",
                "[chat] [Asgard] Emergency beam: you were brought back to your rescue point."), game.quiet("tick"));
        assertEquals(List.of("[entity] Dev minecraft:player at 0.5 64 0.5"), game.quiet("entities"));
    }

    @Test
    void theConsoleTellsThePlayerToUseTheRemote() {
        // With an empty hand, using a brisalin:console block prints only this message.
        assertEquals(List.of("[chat] [Asgard] La console est obsolete. Utilise la telecommande Asgard."),
                game.quiet("setblock 5 64 5 brisalin:console", "hold empty", "use 5 64 5"));
    }
}

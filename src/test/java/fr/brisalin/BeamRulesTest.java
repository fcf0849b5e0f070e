/*
 * Plays the remote's server-side rules through the console host and checks each refusal by its
 * exact chat line. Each test starts a fresh game in its own temporary directory with the remote in
 * hand. Client messages go through send, so the lines checked are those of the one tick that
 * follows. Several tests count ticks to pin down timings: 40 between scans, 60 between rescue
 * beams and 100 between rescue warnings.
 */
package fr.brisalin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.brisalin.network.Network;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** The rules, refusals and limits the server jobs rest on. */
class BeamRulesTest {
    /**
     * A is the prefix that starts every chat line of the mod here, so each expected message is A
     * plus its text.
     */
    private static final String A = "[chat] [Asgard] ", OW = "minecraft:overworld", NETHER = "minecraft:the_nether";
    private Game game;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        game = new Game(dir);
        game.run("hold brisalin:remote");
    }

    /**
     * Runs the transfer on the client thread through game.send and returns the lines of the single
     * tick after it, which is where a refusal shows.
     */
    private List<String> beam(int x, int y, int z, String dimension) {
        return game.send(() -> Network.transfer(new BlockPos(x, y, z), dimension));
    }

    /**
     * Searches every server level, so an entity is still found after a move to another dimension;
     * it throws when no entity's m_7755_ text equals the name.
     */
    private Entity named(String name) {
        return game.host.server.levels.values().stream().flatMap(l -> l.entities().stream())
                .filter(e -> e.m_7755_().getString().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void beamsThatCannotBeDoneSafelyAreRefused() {
        List<String> got = new ArrayList<>();
        game.quiet("spawn cow Cow 5 64 5", "useentity Cow");
        // With an entity selected, an arrival at y 63 is refused as obstructed; the same point
        // with a block selected is refused as occupied, with its coordinates.
        got.addAll(beam(10, 63, 10, OW));
        game.quiet("use 3 63 3");
        got.addAll(beam(10, 63, 10, OW));
        got.addAll(beam(10, 400, 10, OW));
        got.addAll(beam(30_000_000, 64, 10, OW));
        // Corners 0, 62, 0 and 2, 63, 2 span x and z 0 to 2, which contains the arrival 1, 63, 1,
        // hence the overlap refusal.
        game.quiet("sneak on", "use 0 62 0", "use 2 63 2", "sneak off");
        got.addAll(beam(1, 63, 1, OW));
        game.quiet("use 3 -64 3");
        got.addAll(beam(10, 70, 10, OW));
        game.quiet("setblock 4 64 4 minecraft:nether_portal", "use 4 64 4");
        got.addAll(beam(10, 70, 10, OW));
        // 16 x 17 x 16 positions: a selection the remote refuses to make, so the beam must refuse it too
        CompoundTag region = new CompoundTag();
        region.m_128359_("type", "region");
        region.m_128356_("a", new BlockPos(0, 47, 0).m_121878_());
        region.m_128356_("b", new BlockPos(15, 63, 15).m_121878_());
        // Writing the tag straight into the player's persistent data under asgard_selection skips
        // the remote's own size check, so only the beam's validation can turn down these 4352
        // positions.
        game.host.player().getPersistentData().m_128365_("asgard_selection", region);
        got.addAll(beam(10, 70, 10, OW));
        // Horse is a cow given that name; the rider is selected first, and the mount after that,
        // so the refusal is checked from both sides of the pair.
        game.quiet("spawn cow Horse 6 64 6", "spawn zombie Rider 6 64 6", "useentity Rider");
        named("Rider").startRiding(named("Horse"));
        got.addAll(beam(10, 64, 10, NETHER));
        game.quiet("useentity Horse");
        got.addAll(beam(10, 64, 10, NETHER));
        game.quiet("use 3 63 3");
        // The first beam is accepted and its lines are dropped; the second comes one tick later,
        // while the first is still running.
        beam(10, 64, 10, OW);
        got.addAll(beam(12, 64, 12, OW));
        // the selection now points at a nether chunk that nothing has loaded
        game.quiet("tick 24", "use 200 63 200", "tp 1000 64 1000 minecraft:the_nether");
        got.addAll(beam(1000, 70, 1000, NETHER));
        assertEquals(List.of(A + "Destination obstruee.", A + "Destination occupee : 10, 63, 10",
                A + "Destination hors limites ou chunk impossible a charger.", A + "Destination hors limites ou chunk impossible a charger.",
                A + "Zones source et destination chevauchantes : deplace la construction plus loin.", A + "Bloc incassable dans la selection.",
                A + "Portail detecte : transfert bloque pour eviter sa destruction. Selectionne le cadre seul.",
                A + "Selection invalide : Region trop grande",
                A + "Descends de la monture et retire les passagers avant un voyage inter-dimension.",
                A + "Descends de la monture et retire les passagers avant un voyage inter-dimension.",
                A + "Teleportation deja en cours.", A + "Selection invalide : Chunk source non charge, ou destination hors limite"), got);
    }

    @Test
    void aMobGetsItsOwnNoAiFlagBackAfterAMoveInItsLevelAndAcrossDimensions() {
        game.quiet("spawn cow Calm 5 64 5", "spawn cow Wild 6 64 6", "useentity Calm");
        ((Mob) named("Calm")).m_21557_(true);
        beam(10, 64, 10, OW);
        // After 24 and then 100 ticks the hold is long over, so true here is Calm's own value;
        // subList(3, 4) keeps only Calm's row.
        assertEquals(List.of("[entity] Calm minecraft:cow at 10.5 64 10.5 noai=true"), game.quiet("tick 24", "tick 100", "entities").subList(3, 4));
        game.quiet("useentity Wild");
        beam(10, 64, 10, NETHER);
        // The send tick plus 24 and 27 more, 52 ticks in all, still show Wild held with noai=true;
        // the very next tick gives back false.
        assertEquals(List.of("[sound] brisalin:beam_in at 10 64 10 in minecraft:the_nether", A + "Teleportation terminee !",
                "[entity] Wild minecraft:cow at 10.5 64 10.5 noai=true"), game.quiet("tick 24", "tick 27", "entities " + NETHER));
        assertEquals(List.of("[entity] Wild minecraft:cow at 10.5 64 10.5 noai=false"), game.quiet("tick", "entities " + NETHER));
    }

    /**
     * Far leaves its level's entity list for 40 ticks after the hold has started and is added back
     * after that; the flag must still come back then.
     */
    @Test
    void aMobWhoseChunkUnloadsDuringItsHoldGetsItsNoAiFlagBackWhenItLoadsAgain() {
        game.quiet("spawn cow Far 5 64 5", "useentity Far");
        beam(200, 64, 200, OW);
        Entity far = named("Far");
        Level level = far.m_9236_();
        game.quiet("tick 24");
        level.entities().remove(far);
        game.quiet("tick 40");
        level.addFreshEntity(far);
        assertEquals(List.of("[entity] Far minecraft:cow at 200.5 64 200.5 noai=false"), game.quiet("tick", "entities").subList(1, 2));
    }

    /**
     * A finished region, a refused one and a plain click without sneak each reset the corner. 0,
     * 48, 0 to 15, 63, 15 is 16 × 16 × 16 = 4096 and accepted; one more layer gives 16 × 17 × 16 =
     * 4352 and is refused.
     */
    @Test
    void aRegionIsAtMost4096PositionsAndAnyNewSelectionStartsAFreshCorner() {
        assertEquals(List.of(A + "Coin A : 0, 48, 0 - shift + clic droit pour le coin B",
                A + "Zone selectionnee : 4096 positions. La destination correspond au coin minimal XYZ.",
                A + "Coin A : 0, 47, 0 - shift + clic droit pour le coin B", A + "Zone trop grande : 4352 blocs (maximum 4096).",
                A + "Coin A : 1, 63, 1 - shift + clic droit pour le coin B", A + "Bloc selectionne : 2, 63, 2",
                A + "Coin A : 3, 63, 3 - shift + clic droit pour le coin B"),
                game.quiet("sneak on", "use 0 48 0", "use 15 63 15", "use 0 47 0", "use 15 63 15", "use 1 63 1", "sneak off", "use 2 63 2", "sneak on", "use 3 63 3"));
    }

    @Test
    void thePreviewIsRefusedWithoutSelectionForAnUnknownDimensionOrAnObstructedArrival() {
        List<String> got = new ArrayList<>(game.send(() -> Network.preview(new BlockPos(10, 64, 10), OW)));
        game.quiet("spawn cow Cow 5 64 5", "useentity Cow");
        got.addAll(game.send(() -> Network.preview(new BlockPos(10, 64, 10), "minecraft:nowhere")));
        got.addAll(game.send(() -> Network.preview(new BlockPos(10, 63, 10), OW)));
        assertEquals(List.of(A + "Selectionne une cible avant la previsualisation.", A + "Dimension inexistante.",
                A + "Previsualisation refusee : Arrivee obstruee."), got);
    }

    /**
     * Far at 30, 64, 30 is about 42.8 blocks from the player at 0, 70, 0, the square root of 900 +
     * 36 + 900, so beyond the 32-block radius. Action 1 is refused at that height, and action 2
     * needs an anchor saved first.
     */
    @Test
    void remoteActionsNeedTheRemoteACreatureInRangeSafeGroundAndAnAnchor() {
        game.quiet("spawn cow Far 30 64 30", "hold empty");
        List<String> got = new ArrayList<>(game.send(() -> Network.action(0)));
        game.quiet("hold brisalin:remote", "tp 0 70 0");
        got.addAll(game.send(() -> Network.action(0)));
        got.addAll(game.send(() -> Network.action(1)));
        got.addAll(game.send(() -> Network.action(2)));
        assertEquals(List.of(A + "Tiens la pierre Asgard pour utiliser cette fonction.", A + "Aucune créature détectée dans un rayon de 32 blocs.",
                A + "Emergency anchor must be on safe solid ground with two free blocks above.", A + "Enregistre d'abord un point de secours."), got);
    }

    /**
     * The twenty cows at x 1 to 20 are spawned farthest first, so sorted rows cannot come from
     * spawn order. The scan with an empty hand shows nothing. The accepted scan starts a 40-tick
     * wait: the click after 39 ticks keeps the old rows without Near, and the click at 40 lists
     * Near at 0m. Of the 21 cows only 16 rows arrive, Near and C1 to C15, six per page, so page
     * three holds C12 to C15.
     */
    @Test
    void theScanNeedsTheRemoteRunsOncePer40TicksAndSendsAtMost16Rows() {
        for (int i = 20; i >= 1; i--) game.quiet("spawn cow C" + i + " " + i + " 64 0");
        game.quiet("use", "click Scanner", "hold empty", "click START THE SCAN");
        assertEquals(List.of(), rows());
        game.quiet("hold brisalin:remote", "click START THE SCAN", "spawn cow Near 0 64 0", "tick 39", "click START THE SCAN");
        assertEquals(List.of("C1 • 1m", "C2 • 2m", "C3 • 3m", "C4 • 4m", "C5 • 5m", "C6 • 6m"), rows());
        game.quiet("tick", "click START THE SCAN");
        assertEquals(List.of("Near • 0m", "C1 • 1m", "C2 • 2m", "C3 • 3m", "C4 • 4m", "C5 • 5m"), rows());
        game.quiet("click >", "click >");
        assertEquals(List.of("C12 • 12m", "C13 • 13m", "C14 • 14m", "C15 • 15m"), rows());
    }

    /**
     * Keeps the screen lines containing " • " and cuts each down to its quoted text, dropping two
     * spaces and the opening quote and everything from the closing quote before " at ".
     */
    private List<String> rows() {
        return game.run("screen").stream().filter(l -> l.contains(" • ")).map(l -> l.substring(3, l.lastIndexOf("\" at "))).toList();
    }

    @Test
    void aPlayerToPlayerBeamIsRefusedForAnOfflineOrTheSamePlayerOrWithoutTheRemote() {
        UUID dev = game.host.player().m_20148_();
        game.quiet("join Alex 40 64 40");
        UUID alex = named("Alex").m_20148_();
        List<String> got = new ArrayList<>(game.send(() -> Network.transferPlayerToPlayer(dev, UUID.randomUUID())));
        got.addAll(game.send(() -> Network.transferPlayerToPlayer(dev, dev)));
        game.quiet("hold empty");
        got.addAll(game.send(() -> Network.transferPlayerToPlayer(dev, alex)));
        got.addAll(game.quiet("tick 24", "entities"));
        assertEquals(List.of(A + "One of the players is offline.", A + "Select two different players.",
                "[entity] Dev minecraft:player at 0 64 0", "[entity] Alex minecraft:player at 40 64 40"), got);
    }

    /**
     * At y -70 without an anchor, the warning comes on the first tick and again 100 ticks later.
     * Once action 1 has saved 0, 64, 0, the anchor survives a respawn. A second rescue stays
     * silent for 59 ticks and comes on the 60th. With stone at 0, 65, 0, the blocked-anchor
     * warning appears once across 60 and then 99 more ticks.
     */
    @Test
    void theRescueWarnsOncePer100TicksWaits60TicksBetweenBeamsAndKeepsTheAnchorThroughRespawn() {
        String warning = A + "Rescue: No emergency anchor registered";
        List<String> rescue = List.of("[sound] brisalin:beam_out at 10 -70 10 in minecraft:overworld",
                "[sound] brisalin:beam_in at 0 64 0 in minecraft:overworld", A + "Emergency beam: you were brought back to your rescue point.");
        assertEquals(List.of(warning), game.quiet("tp 10 -70 10", "tick", "tick 99"));
        assertEquals(List.of(warning), game.quiet("tick"));
        game.quiet("tp 0 64 0");
        game.send(() -> Network.action(1));
        assertEquals(rescue, game.quiet("respawn", "tp 10 -70 10", "tick"));
        assertEquals(List.of(), game.quiet("tp 10 -70 10", "tick 59"));
        assertEquals(rescue, game.quiet("tick"));
        assertEquals(List.of(A + "Rescue: Anchor blocked or unsafe at 0, 64, 0"), game.quiet("setblock 0 65 0 minecraft:stone", "tp 10 -70 10", "tick 60", "tick 99"));
    }
}

/*
 * Checks how the remote treats JSG stargates and DHDs: selecting them by a click on any part,
 * refusing bad clicks, listing them in a scan, beaming them whole and inspecting them. Each test
 * builds a gate with its base at 10, 64, 10 and a DHD at 14, 64, 10 in a fresh game, and keeps the
 * overworld to read blocks back after a move.
 */
package fr.brisalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.brisalin.compat.JsgInspection;
import fr.brisalin.network.Network;
import jsg.DHDAbstractBE;
import jsg.StargateAbstractBaseBE;
import jsg.StargateNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

class JsgJobsTest {
    /**
     * The exact chat lines for a gate selection and a DHD selection, reused by several tests.
     */
    private static final String GATE = "[chat] [Asgard/JSG] Stargate selectionnee (base 10, 64, 10). Transfert EXPERIMENTAL : fais une sauvegarde avant de tester.";
    private static final String DHD = "[chat] [Asgard/JSG] DHD selectionne. Un ancien lien DHD peut necessiter une reconnexion manuelle.";
    private Game game;
    private ServerLevel overworld;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        game = new Game(dir);
        overworld = game.host.player().m_284548_();
        game.run("gate 10 64 10", "dhd 14 64 10", "hold brisalin:remote");
    }

    /**
     * Calls the transfer directly on the test thread and returns what 24 ticks print, without the
     * client's lines.
     */
    private List<String> beam(int x, int y, int z, String dimension) {
        Network.transfer(new BlockPos(x, y, z), dimension);
        return game.run("tick 24").stream().filter(l -> !l.startsWith("[client]")).toList();
    }

    /**
     * The base and the part at 12, 66, 10 select the gate alone, while the decor block at 8, 64, 9
     * adds a note naming the base. Likewise the block at 15, 64, 11 beside the DHD adds a note
     * naming the DHD.
     */
    @Test
    void theRemoteSelectsAGateByAnyOfItsPartsAndADhdByItselfOrNearby() {
        assertEquals(List.of(GATE), game.run("use 10 64 10"));
        assertEquals(List.of(GATE), game.run("use 12 66 10"));
        assertEquals(List.of(GATE, "[chat] [Asgard/JSG] Structure proche detectee malgré le bloc de decor vise. Base : 10, 64, 10"), game.run("use 8 64 9"));
        assertEquals(List.of(DHD), game.run("use 14 64 10"));
        assertEquals(List.of(DHD, "[chat] [Asgard/JSG] DHD 3D detecte a 14, 64, 10"), game.run("use 15 64 11"));
    }

    /**
     * A second DHD at 17, 64, 10 makes 16, 64, 11 ambiguous. Removing 38, 65, 40 leaves the second
     * gate unassembled, so its part at 41, 64, 40 gets two refusals. Sneaking turns a gate click
     * into a refusal, yet an ordinary block still takes a corner.
     */
    @Test
    void jsgBlocksRefuseWhatTheyCannotBe() {
        game.run("dhd 17 64 10", "gate 40 64 40", "setblock 38 65 40 minecraft:air");
        assertEquals("[chat] [Asgard/JSG] Plusieurs DHD proches : vise directement le bloc de base pour eviter une mauvaise selection.", game.run("use 16 64 11").get(0));
        assertEquals(List.of("[chat] [Asgard/JSG] Ce bloc n'est pas une base Stargate ou un DHD reconnu.",
                "[chat] [Asgard/JSG] Segment JSG non rattache a une base assemblee. Clique directement sur la base sans Shift."), game.run("use 41 64 40"));
        assertEquals(List.of("[chat] [Asgard/JSG] Pour deplacer une Stargate/DHD, fais un clic droit sans Shift sur sa base. Shift sert aux constructions ordinaires."),
                game.run("sneak on", "use 10 64 10"));
        assertEquals(List.of("[chat] [Asgard] Coin A : 0, 63, 0 - shift + clic droit pour le coin B"), game.run("use 0 63 0"));
    }

    /**
     * Clicking a scan row by its label prefix selects the gate exactly as a click on its base
     * does.
     */
    @Test
    void theGateScanListsGatesAndDhdsAndAPickSelectsOne() {
        game.run("use", "click Stargate", "click SCAN STARGATES");
        List<String> screen = game.run("screen");
        assertTrue(screen.stream().anyMatch(l -> l.contains("\"Stargate Milky Way | XYZ 10, 64, 10 | 14m | assembled | jsg:stargate_milkyway_base_block\"")), screen::toString);
        assertTrue(screen.stream().anyMatch(l -> l.contains("\"DHD | XYZ 14, 64, 10 | 17m | jsg:dhd_milkyway_block\"")), screen::toString);
        assertEquals(List.of(GATE), game.run("click Stargate Milky Way |"));
    }

    /**
     * After the move, the part position 12, 66, 10 is empty too, and the network holds only the
     * moved gate.
     */
    @Test
    void aBeamedGateStandsMergedAtItsNewPlaceAndAMovedDhdLosesItsLink() {
        game.run("use 10 64 10");
        assertEquals(List.of("[sound] brisalin:beam_out at 10 64 10 in minecraft:overworld", "[chat] [Asgard] Faisceau engage...",
                "[sound] brisalin:beam_in at 30 70 10 in minecraft:the_nether", "[chat] [Asgard] Teleportation terminee !"),
                beam(30, 70, 10, "minecraft:the_nether"));
        // Takes the nether as the second level of the server's levels map.
        ServerLevel nether = game.host.server.levels.values().stream().skip(1).findFirst().orElseThrow();
        StargateAbstractBaseBE moved = (StargateAbstractBaseBE) nether.m_7702_(new BlockPos(30, 70, 10));
        assertTrue(moved.isMerged());
        // The network lists only the moved gate's position, with no entry left for the old place.
        assertEquals(List.of(moved.getStargatePos()), moved.getNetwork().entries());
        assertEquals(nether.m_46472_(), moved.getStargatePos().dimension());
        assertTrue(overworld.m_8055_(new BlockPos(10, 64, 10)).m_60795_() && overworld.m_8055_(new BlockPos(12, 66, 10)).m_60795_());
        assertEquals(3, moved.getAddressMap().size());

        game.run("use 14 64 10");
        // The fourth line is the end of the DHD's beam, after which the DHD has no linked
        // position.
        assertEquals("[chat] [Asgard] Teleportation terminee !", beam(20, 64, 20, "minecraft:overworld").get(3));
        assertNull(((DHDAbstractBE) overworld.m_7702_(new BlockPos(20, 64, 20))).getLinkedPos());
    }

    /**
     * The valid preview is the ninth printed line. Stone at 31, 64, 10 then blocks a gate part. An
     * arrival at 12, 64, 10 overlaps the gate, and y 318 leaves the world.
     */
    @Test
    void thePreflightRefusesAGateThatCannotLandWhole() {
        game.run("use 10 64 10");
        Network.preview(new BlockPos(30, 64, 10), "minecraft:overworld");
        assertEquals("[chat] [Asgard] Destination valide : 30, 64, 10 (minecraft:overworld). Repere lumineux temporaire. Aucun bloc deplace.", game.run().get(8));
        game.run("setblock 31 64 10 minecraft:stone");
        Network.preview(new BlockPos(30, 64, 10), "minecraft:overworld");
        assertEquals(List.of("[chat] [Asgard] Previsualisation refusee : JSG : destination occupee en 31, 64, 10"), game.run());
        for (String[] refused : new String[][] {
                {"12 64 10", "[chat] [Asgard] JSG : zone chevauchante interdite (choisis un endroit libre)"},
                {"10 318 10", "[chat] [Asgard] JSG : destination hors monde (limites de minecraft:overworld)"}}) {
            String[] at = refused[0].split(" ");
            assertEquals(List.of(refused[1]), beam(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]), "minecraft:overworld"));
        }
        // Stone at 8, 65, 10 unassembles the gate, so the beam is refused and the base at 10, 64,
        // 10 stays.
        game.run("setblock 8 65 10 minecraft:stone");
        assertEquals(List.of("[chat] [Asgard] JSG : Stargate non assemblee"), beam(50, 64, 50, "minecraft:overworld"));
        assertFalse(overworld.m_8055_(new BlockPos(10, 64, 10)).m_60795_());
    }

    /**
     * Inspecting the ring part at 12, 66, 10 reports the base at 10, 64, 10, with 11 expected
     * elements and 3 address families. An ordinary block returns false and prints nothing. The
     * network still has a single entry afterwards.
     */
    @Test
    void theInspectionDescribesGatesMembersAndDhdsAndNothingElse() {
        assertTrue(JsgInspection.inspect(game.host.player(), new BlockPos(12, 66, 10)));
        List<String> member = game.run();
        assertEquals("[chat] [Asgard/JSG] Stargate reconnue en BlockPos{x=10, y=64, z=10} | assemblee=true | elements attendus=11", member.get(0));
        assertEquals("[chat] [Asgard/JSG] Familles d'adresses : 3", member.get(1));
        assertTrue(JsgInspection.inspect(game.host.player(), new BlockPos(14, 64, 10)));
        assertEquals("[chat] [Asgard/JSG] DHD 14, 64, 10 | lien Stargate : BlockPos{x=10, y=64, z=10}", game.run().get(0));
        assertFalse(JsgInspection.inspect(game.host.player(), new BlockPos(0, 63, 0)));
        assertEquals(List.of(), game.run());
        assertEquals(1, StargateNetwork.of(game.host.server).entries().size());
    }
}

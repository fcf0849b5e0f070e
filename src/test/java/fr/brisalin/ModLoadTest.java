/*
 * Starts a game and checks that the mod's registry entries exist: the console block and item, the
 * remote item and both beam sounds. The creative tabs list the remote only under tools and
 * utilities. Holding the remote and using a block selects that block.
 */
package fr.brisalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

class ModLoadTest {
    @Test
    void theGameLoadsTheModAndItsSubscribersHearTheGame(@TempDir Path dir) throws Exception {
        Game game = new Game(dir);
        assertNotNull(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("brisalin", "console")));
        assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("brisalin", "console")));
        assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("brisalin", "remote")));
        assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("brisalin", "beam_in")));
        assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("brisalin", "beam_out")));
        assertEquals(List.of("[creative] minecraft:building_blocks:", "[creative] minecraft:tools_and_utilities: brisalin:remote"), game.run("creative"));
        assertEquals(List.of("[chat] [Asgard] Bloc selectionne : 3, 63, 3"), game.run("hold brisalin:remote", "use 3 63 3"));
    }
}

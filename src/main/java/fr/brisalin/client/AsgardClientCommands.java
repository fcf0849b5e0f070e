/*
 * Registers a client-side asgardcoords command that takes integer x, y and z plus an optional
 * dimension string, and hands them to ClientUI.openCoordinates on the client thread.
 */
package fr.brisalin.client;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import fr.brisalin.AsgardMod;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AsgardMod.ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AsgardClientCommands {

    private AsgardClientCommands() {}

    @SubscribeEvent
    public static void register(RegisterClientCommandsEvent event) {
        // The greedy dimension argument takes the rest of the input, and a shorter command passes
        // an empty string instead.
        event.getDispatcher().register(Commands.m_82127_("asgardcoords")
                .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                        .executes(ctx -> open(ctx.getArgument("x", Integer.class), ctx.getArgument("y", Integer.class), ctx.getArgument("z", Integer.class), ""))
                        .then(Commands.m_82129_("dimension", StringArgumentType.greedyString())
                                .executes(ctx -> open(ctx.getArgument("x", Integer.class), ctx.getArgument("y", Integer.class), ctx.getArgument("z", Integer.class), StringArgumentType.getString(ctx, "dimension"))))))));
    }

    /**
     * A blank dimension becomes the current world's dimension id, but only when a world exists;
     * otherwise the blank value is passed through unchanged. The UI call is deferred through
     * execute so it runs on the client thread after the command finishes, and 1 is returned as the
     * success count.
     */
    private static int open(int x, int y, int z, String dim) {
        Minecraft minecraft = Minecraft.m_91087_();
        String chosen = dim.isBlank() && minecraft.f_91073_ != null
                ? minecraft.f_91073_.m_46472_().m_135782_().toString()
                : dim;
        minecraft.execute(() -> ClientUI.openCoordinates(new BlockPos(x, y, z), chosen));
        return 1;
    }
}

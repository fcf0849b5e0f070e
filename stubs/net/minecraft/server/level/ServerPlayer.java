// Stand-in for Minecraft's ServerPlayer: a player on the integrated server; its chat goes to the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    public ServerLevel m_284548_() { return (ServerLevel) level; }

    /** Moves this player itself, between levels too. */
    public void m_8999_(ServerLevel destination, double x, double y, double z, float yRot, float xRot) {
        if (destination != level) {
            level.entities().remove(this);
            destination.addFreshEntity(this);
        }
        m_6021_(x, y, z);
        setRot(yRot, xRot);
    }

    @Override public void m_213846_(Component message) { Main.chat(this, message.getString()); }
}

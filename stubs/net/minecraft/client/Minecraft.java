// Stand-in for Minecraft's client: its level, player, screen, language, game directory and queued tasks.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    public static final int GUI_WIDTH = 960, GUI_HEIGHT = 540;
    private static Minecraft instance;
    public final File f_91069_;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public HitResult f_91077_;
    public Screen f_91080_;
    public final Font font = new Font();
    private final LanguageManager languageManager;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final MinecraftServer server;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public Minecraft(File gameDirectory, MinecraftServer server, LanguageManager languageManager) {
        f_91069_ = gameDirectory;
        this.server = server;
        this.languageManager = languageManager;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }
    public LanguageManager m_91102_() { return languageManager; }
    public RenderBuffers m_91269_() { return renderBuffers; }

    /** The game stands still while a pausing screen is open. */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }

    /**
     * Screens are laid out at a fixed 960 by 540 here rather than the window's scaled size, and
     * the old screen gets no removed() call, which Minecraft makes.
     */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
            Main.print("[screen] open " + screen.getTitle().getString());
        } else if (old != null) Main.print("[screen] closed");
    }

    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** The integrated server's copy of the local player. */
    public ServerPlayer serverPlayer() { return f_91074_ == null ? null : server.m_6846_().m_11259_(f_91074_.m_20148_()); }
}

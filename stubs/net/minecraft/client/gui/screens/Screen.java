// Stand-in for Minecraft's Screen: its widgets, drawn in order and given mouse clicks and typed characters.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public class Screen implements Renderable, GuiEventListener {
    private final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    protected Minecraft minecraft;
    public int f_96543_, f_96544_;
    protected Font f_96547_;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    public GuiEventListener getFocused() { return focused; }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        f_96547_ = minecraft.font;
        f_96543_ = width;
        f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() {}

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    protected void m_169413_() {
        children.clear();
        renderables.clear();
        focused = null;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(x, y, button)) {
                if (children.contains(child)) focused = child;
                return true;
            }
        }
        return false;
    }

    /**
     * Release goes to the focused child here; Minecraft instead clears dragging and sends it to
     * the child under the cursor.
     */
    @Override public boolean m_6348_(double x, double y, int button) { return focused != null && focused.m_6348_(x, y, button); }
    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) { return focused != null && focused.m_7979_(x, y, button, dx, dy); }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Every child is offered the scroll in order, where Minecraft offers it only to the child
        // under the cursor.
        for (GuiEventListener child : List.copyOf(children)) if (child.m_6050_(x, y, delta)) return true;
        return false;
    }

    @Override public boolean charTyped(char c) { return focused != null && focused.charTyped(c); }

    public boolean m_7043_() { return true; }
    public void m_7379_() { minecraft.m_91152_(null); }
}

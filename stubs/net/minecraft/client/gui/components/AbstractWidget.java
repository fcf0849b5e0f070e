// Stand-in for Minecraft's AbstractWidget: a rectangle with a label that takes left clicks while visible.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable, NarratableEntry {
    protected final int x, y, width, height;
    private Component message;
    public boolean f_93624_ = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only visibility and the left button are checked here; Minecraft also ignores a widget
        // that is not active and plays the click sound.
        if (button != 0 || !f_93624_ || mx < x || my < y || mx >= x + width || my >= y + height) return false;
        onClick();
        return true;
    }

    protected abstract void onClick();

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) renderWidget(g, Minecraft.m_91087_().font);
    }

    protected void renderWidget(GuiGraphics g, Font font) {
        String text = message.getString();
        g.m_280056_(font, text, x + (width - font.m_92895_(text)) / 2, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }
}

// Stand-in for Minecraft's GuiGraphics: records each text and edit field drawn, at its place on the window after the pose.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.EditBox;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    /** A text (field null) or an edit field, in window coordinates. */
    public record Drawn(String text, EditBox field, float x, float y, float width, float height) {}

    private final PoseStack pose = new PoseStack();
    public final List<Drawn> drawn = new ArrayList<>();

    public PoseStack m_280168_() { return pose; }
    /**
     * Draws nothing here, unlike Minecraft, which fills the rectangle with the colour.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {}

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (!text.isEmpty()) record(text, null, x, y, font.m_92895_(text), font.f_92710_);
        return x + font.m_92895_(text);
    }

    public void record(String text, EditBox field, float x, float y, float width, float height) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Vector3f a = m.transformPosition(x, y, 0, new Vector3f()), b = m.transformPosition(x + width, y + height, 0, new Vector3f());
        drawn.add(new Drawn(text, field, a.x, a.y, b.x - a.x, b.y - a.y));
    }
}

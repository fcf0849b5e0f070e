// Stand-in for Minecraft's EditBox: a text field that takes typed characters up to its maximum length.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32, textColor = 0xFFE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public void m_94144_(String value) { this.value = value.length() > maxLength ? value.substring(0, maxLength) : value; }
    public String m_94155_() { return value; }
    public void m_94182_(boolean bordered) {}
    public void m_94202_(int color) { textColor = color; }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        m_94144_(value);
    }

    @Override protected void onClick() {}

    @Override
    public boolean charTyped(char c) {
        // Appends at the end with no focus or allowed-character check, unlike Minecraft, which
        // inserts at the cursor only while the field is focused and editable.
        if (value.length() >= maxLength) return false;
        value += c;
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, Font font) {
        g.record(value, this, x, y, width, height);
        g.m_280056_(font, value, x + 4, y + (height - 8) / 2, textColor, true);
    }
}

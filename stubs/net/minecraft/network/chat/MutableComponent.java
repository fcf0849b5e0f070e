// Stand-in for Minecraft's MutableComponent: a translatable one reads the chosen language when shown.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String text, key;

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    @Override public String getString() { return key == null ? text : I18n.m_118938_(key); }
    @Override public String toString() { return getString(); }
}

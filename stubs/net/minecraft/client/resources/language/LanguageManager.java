// Stand-in for Minecraft's LanguageManager: the chosen language.
package net.minecraft.client.resources.language;

import java.util.Collection;

/**
 * Choosing a language reloads I18n at once here, unlike Minecraft, which waits for a resource
 * reload.
 */
public class LanguageManager {
    private final Collection<String> namespaces;
    private String selected;

    public LanguageManager(String code, Collection<String> namespaces) {
        this.namespaces = namespaces;
        setSelected(code);
    }

    public String m_264236_() { return selected; }

    public void setSelected(String code) {
        selected = code;
        I18n.load(code, namespaces);
    }
}

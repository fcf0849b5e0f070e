// Stand-in for Minecraft's I18n: the loaded mods' assets/<modid>/lang/<code>.json for the chosen language, then en_us, then the key itself.
package net.minecraft.client.resources.language;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Keeps one key-to-text table that load replaces whole, with the chosen language's entries
 * overriding en_us.
 */
public final class I18n {
    private static Map<String, String> table = Map.of();

    private I18n() {}

    /**
     * The arguments are ignored here, unlike Minecraft, which formats the translated text with
     * them.
     */
    public static String m_118938_(String key, Object... args) { return table.getOrDefault(key, key); }

    static void load(String code, Collection<String> namespaces) {
        Map<String, String> loaded = new HashMap<>();
        for (String language : List.of("en_us", code)) {
            for (String namespace : namespaces) {
                InputStream in = I18n.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/" + language + ".json");
                if (in == null) continue;
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    loaded.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
                } catch (Exception e) {
                    throw new IllegalStateException("Unreadable language file of " + namespace + " for " + language, e);
                }
            }
        }
        table = loaded;
    }
}

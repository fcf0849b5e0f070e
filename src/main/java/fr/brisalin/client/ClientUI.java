/*
 * Runs a client-side teleport control screen and keeps its settings in files: saved favorites, the
 * last destination entered and the text scale are each stored under the client's f_91069_
 * directory, with Gson for the two JSON files. Network callbacks (receiveScan, receivePlayers,
 * receiveDimensions) replace static lists and rebuild the open TeleportScreen when its tab shows
 * that data. The screen lays out a fixed 1000 x 720 canvas that is scaled and centred in the
 * window, and input coordinates are mapped back into that canvas. Each tab change or data update
 * tears down every widget and rebuilds it through m_7856_, after first saving any coordinates
 * typed on the destination tab. Buttons are vanilla widgets with empty labels, and the render pass
 * paints the visible look over them from the data recorded in visuals.
 */
package fr.brisalin.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.brisalin.network.Network;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Static holder for state that every TeleportScreen instance shares: favorites, the last
 * destination, the text scale and the lists sent by the server.
 */
public final class ClientUI {
    /**
     * One pretty-printing Gson instance serves both JSON files, so the saved files stay indented
     * and readable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken captures the generic ArrayList<SavedDestination>, so Gson builds
     * SavedDestination elements instead of generic maps when it reads the favorites file.
     */
    private static final Type LIST_TYPE = new TypeToken<ArrayList<SavedDestination>>() {}.getType();
    /**
     * Null until favorites() first runs. From then on this single list is the one the screen edits
     * and the one save() writes out.
     */
    private static List<SavedDestination> favorites;
    /**
     * In-memory copy of the saved destination. Null means either not yet read or the last read
     * failed, and lastDestination() tries the file again on each call while it stays null.
     */
    private static SavedDestination lastDestination;

    private static Path lastDestinationPath() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config/brisalin_last_destination.json");
    }

    /**
     * Reads the file only while nothing is cached. A record is kept only if its dimension is
     * non-null and ResourceLocation.m_135820_ accepts it. A missing file, unreadable JSON or a
     * rejected record all leave the cache null without any message.
     */
    private static SavedDestination lastDestination() {
        if (lastDestination == null) {
            try (Reader reader = Files.newBufferedReader(lastDestinationPath(), StandardCharsets.UTF_8)) {
                SavedDestination loaded = GSON.fromJson(reader, SavedDestination.class);
                if (loaded != null && loaded.dimension != null
                        && ResourceLocation.m_135820_(loaded.dimension) != null) lastDestination = loaded;
            } catch (Exception ignored) {}
        }
        return lastDestination;
    }

    /**
     * Null input is ignored. The stored copy gets an empty name and is a new object, so later
     * renames of a favorite passed in here do not change it. The cache is updated before the
     * write, so a failed write still leaves the new value in memory and only prints an error.
     */
    private static void keepDestination(SavedDestination dest) {
        if (dest == null) return;
        lastDestination = new SavedDestination("", dest.x, dest.y, dest.z, dest.dimension);
        try {
            Files.createDirectories(lastDestinationPath().getParent());
            try (Writer w = Files.newBufferedWriter(lastDestinationPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(lastDestination, w);
            }
        } catch (Exception ex) {
            System.err.println("[Asgard] Cannot save destination: " + ex.getMessage());
        }
    }

    /**
     * Set once, when ClientUI initialises, from the file. TeleportScreen.textScale copies it when
     * that nested class initialises, and saveTextScale keeps both in step afterwards.
     */
    private static float storedTextScale = readTextScale();

    /**
     * Parses the trimmed file contents and clamps the value to 0.9..2.0, so "3" becomes 2.0 and
     * "0.5" becomes 0.9. Any exception, including a missing file or text that is not a number,
     * gives the default 1.15.
     */
    private static float readTextScale() {
        try {
            Path f = Minecraft.m_91087_().f_91069_.toPath()
                    .resolve("config/brisalin_ui_scale.txt");
            float v = Float.parseFloat(Files.readString(f, StandardCharsets.UTF_8).trim());
            return Math.max(0.9F, Math.min(2.0F, v));
        } catch (Exception ignored) { return 1.15F; }
    }

    /**
     * Does no clamping of its own; both callers clamp before passing the value in. The value is
     * written as Float.toString text, such as "1.25", which readTextScale parses back.
     */
    private static void saveTextScale(float size) {
        storedTextScale = size;
        try {
            Path f = Minecraft.m_91087_().f_91069_.toPath()
                    .resolve("config/brisalin_ui_scale.txt");
            Files.createDirectories(f.getParent());
            Files.writeString(f, Float.toString(size), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            System.err.println("[Asgard] UI settings saving error: " + ex.getMessage());
        }
    }

    private ClientUI() {}

    /**
     * Scan results as "id|label" strings, split by scanRows. The lists are swapped for new copies,
     * never changed in place.
     */
    private static List<String> creatureResults = new ArrayList<>();
    private static List<String> gateResults = new ArrayList<>();

    /**
     * Copies the incoming list so later changes by the caller cannot affect it. The gates flag
     * picks which list is replaced. An open TeleportScreen is rebuilt whatever tab it shows, and
     * the page indexes keep their values.
     */
    public static void receiveScan(boolean gates, List<String> entries) {
        if (gates) gateResults = new ArrayList<>(entries); else creatureResults = new ArrayList<>(entries);
        if (Minecraft.m_91087_().f_91080_ instanceof TeleportScreen screen) screen.refreshTabWidgets();
    }

    /**
     * Entries are "uuid|name" strings. Tab 1 splits each one at the first '|'.
     */
    private static List<String> onlinePlayers = new ArrayList<>();

    public static void receivePlayers(List<String> entries) {
        onlinePlayers = new ArrayList<>(entries);
        // Only rebuilds when the players tab is showing, which is the only tab that reads
        // onlinePlayers.
        if (Minecraft.m_91087_().f_91080_ instanceof TeleportScreen screen && screen.tab == 1) screen.refreshTabWidgets();
    }

    /**
     * A null initial makes the constructor fall back to lastDestination(). The dimension list is
     * requested right after opening, and the reply comes back through receiveDimensions.
     */
    public static void open() { Minecraft.m_91087_().m_91152_(new TeleportScreen(null)); Network.requestDimensions(); }
    /**
     * Prefills the destination form with the block's three coordinates and the given dimension
     * string. The name is left empty.
     */
    public static void openCoordinates(BlockPos pos, String dim) { Minecraft.m_91087_().m_91152_(new TeleportScreen(new SavedDestination("", pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), dim))); Network.requestDimensions(); }

    private static Path storage() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config/brisalin_destinations.json");
    }

    /**
     * Lazy loader. The empty list is assigned before reading, so a failed load leaves it in place
     * and the file is not read again during this session. Entries need a name, a dimension and a
     * dimension that m_135820_ accepts. At most 100 are kept, and any later ones are dropped
     * without a message.
     */
    private static List<SavedDestination> favorites() {
        if (favorites != null) return favorites;
        favorites = new ArrayList<>();
        try {
            Path path = storage();
            if (Files.isRegularFile(path)) {
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    List<SavedDestination> loaded = GSON.fromJson(reader, LIST_TYPE);
                    if (loaded != null) for (SavedDestination d : loaded)
                        if (d != null && d.name != null && d.dimension != null
                                && ResourceLocation.m_135820_(d.dimension) != null && favorites.size() < 100)
                            favorites.add(d);
                }
            }
        } catch (Exception ex) {
            System.err.println("[Asgard] Favorites loading error: " + ex.getMessage());
        }
        return favorites;
    }

    /**
     * Rewrites the whole file from the current list, creating the config folder if needed. Calling
     * favorites() first loads the list if it is not loaded yet.
     */
    private static void save() {
        try {
            Path path = storage();
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(favorites(), LIST_TYPE, writer);
            }
        } catch (Exception ex) {
            System.err.println("[Asgard] Favorites saving error: " + ex.getMessage());
        }
    }

    /**
     * Mutable holder whose field names become the JSON keys. rename() changes name in place on the
     * listed object.
     */
    private static final class SavedDestination {
        String name, dimension;
        int x, y, z;
        SavedDestination(String name, int x, int y, int z, String dimension) { this.name = name; this.x = x; this.y = y; this.z = z; this.dimension = dimension; }
    }

    /**
     * Final list that receiveDimensions clears and refills. Tab 2's dropdown reads it by index.
     */
    private static final List<String> serverDimensions = new ArrayList<>();

    /**
     * Replaces the contents, then rebuilds only when the destination tab, where the dropdown
     * lives, is showing.
     */
    public static void receiveDimensions(List<String> dimensions) {
        serverDimensions.clear();
        serverDimensions.addAll(dimensions);
        if (Minecraft.m_91087_().f_91080_ instanceof TeleportScreen screen && screen.tab == 2) screen.refreshTabWidgets();
    }

    private static class TeleportScreen extends Screen {
        /**
         * A tab's number is its index here. m_7856_ and the render switch branch on that number,
         * and each string is also a lookup key for localized().
         */
        private static final String[] TABS = {"Scanner", "Cibles", "Destination", "Structures", "Stargate", "Favoris", "Urgence", "Options"};
        private static String tr(String key) { return I18n.m_118938_(key); }
        /**
         * Maps fixed French source strings to translation keys. Any other input comes back
         * unchanged, so "Options" becomes tr("ui.brisalin.008") while "Text size: 115%" is
         * returned as it is. Render passes every button label and the feedback through here, so
         * text that is already translated or built at run time simply passes through.
         */
        private static String localized(String input) { return switch (input) {case "Scanner" -> tr("ui.brisalin.001");
            case "Cibles" -> tr("ui.brisalin.002");case "Destination" -> tr("ui.brisalin.003");case "Structures" -> tr("ui.brisalin.004");
            case "Stargate" -> tr("ui.brisalin.005");case "Favoris" -> tr("ui.brisalin.006");case "Urgence" -> tr("ui.brisalin.007");
            case "Options" -> tr("ui.brisalin.008");case "ASGARD / TRANSPORT CONTROL" -> tr("ui.brisalin.009");case "LANCER LE SCAN (32 BLOCS)" -> tr("ui.brisalin.010");
            case "Analyse demandee. Resultat affiche dans le chat." -> tr("ui.brisalin.011");case "SELECTIONNER LA CIBLE PROCHE" -> tr("ui.brisalin.012");
            case "Selection de la creature la plus proche." -> tr("ui.brisalin.013");case "ME SELECTIONNER" -> tr("ui.brisalin.014");
            case "Joueur selectionne." -> tr("ui.brisalin.015");case "DETECTER UNE CREATURE" -> tr("ui.brisalin.016");
            case "Selection serveur de la creature la plus proche." -> tr("ui.brisalin.017");case "Dimension" -> tr("ui.brisalin.018");
            case "Ma position" -> tr("ui.brisalin.019");case "Monde" -> tr("ui.brisalin.020");case "ACTIVER LE FAISCEAU" -> tr("ui.brisalin.021");
            case "DESTINATION DU TRANSFERT" -> tr("ui.brisalin.022");case "TRANSFERER LA STRUCTURE" -> tr("ui.brisalin.023");
            case "Selectionne deux coins avec Maj + clic droit sur les blocs, puis choisis une destination." -> tr("ui.brisalin.024");
            case "CHOISIR LA DESTINATION" -> tr("ui.brisalin.025");case "TRANSFERER LA SELECTION JSG" -> tr("ui.brisalin.026");
            case "Vise une Stargate ou un DHD avec la pierre pour selectionner la structure." -> tr("ui.brisalin.027");
            case "Nom du favori" -> tr("ui.brisalin.028");case "ENREGISTRER LA DESTINATION" -> tr("ui.brisalin.029");
            case "RENOMMER" -> tr("ui.brisalin.030");case "SUPPRIMER" -> tr("ui.brisalin.031");
            case "UTILISER POUR LA DESTINATION" -> tr("ui.brisalin.032");case "ENREGISTRER MON POINT DE SECOURS" -> tr("ui.brisalin.033");
            case "Point de secours envoye au serveur." -> tr("ui.brisalin.034");case "ACTIVER LE RETOUR D'URGENCE" -> tr("ui.brisalin.035");
            case "OUVRIR LA DESTINATION" -> tr("ui.brisalin.036");case "TELEPORTATION D'URGENCE" -> tr("ui.brisalin.037");
            case "Coordonnées invalides" -> tr("ui.brisalin.038");
            case "Maximum 100 destinations" -> tr("ui.brisalin.039");case "Entre un nom" -> tr("ui.brisalin.040");
            case "Destination enregistree" -> tr("ui.brisalin.041");case "Sélectionne un favori" -> tr("ui.brisalin.042");
            case "Favori renommé" -> tr("ui.brisalin.043");case "Favori supprimé" -> tr("ui.brisalin.044");
            case "Favori selectionne : "-> tr("ui.brisalin.045");case "Selectionne un favori" -> tr("ui.brisalin.046");
            case "◈ ASGARD TRANSPORT SYSTEM" -> tr("ui.brisalin.048");case "SYSTEME DE TELEPORTATION UNIVERSEL" -> tr("ui.brisalin.049");
            case "Pret" -> tr("ui.brisalin.050");case "SCANNER / DETECTION" -> tr("ui.brisalin.051");case "CIBLES / SELECTION" -> tr("ui.brisalin.052");
            case "NAVIGATION / DESTINATION" -> tr("ui.brisalin.053");case "STRUCTURES / TRANSPORT" -> tr("ui.brisalin.054");
            case "STARGATE / DHD" -> tr("ui.brisalin.055");case "FAVORIS / DESTINATIONS" -> tr("ui.brisalin.056");
            case "URGENCE / SAUVETAGE" -> tr("ui.brisalin.057");case "OPTIONS / ASGARD" -> tr("ui.brisalin.058");
            case "Scanner Asgard - Detection dans un rayon de 32 blocs" -> tr("ui.brisalin.059");case "Cibles detectees : creatures vivantes proches" -> tr("ui.brisalin.060");
            case "Le serveur choisit actuellement la cible la plus proche." -> tr("ui.brisalin.061");case "Liste detaillee : en cours de developpement." -> tr("ui.brisalin.062");
            case "SELECTION ACTIVE" -> tr("ui.brisalin.063");case "La cible est conservee par le serveur." -> tr("ui.brisalin.064");
            case "Selection manuelle : vise une entite avec la pierre." -> tr("ui.brisalin.065");
            case "Selection multiple : indisponible dans cette version." -> tr("ui.brisalin.066");case "Coordonnees de destination" -> tr("ui.brisalin.067");
            case "Destination : coordonnees et dimension ci-dessus" -> tr("ui.brisalin.068");case "TRANSPORT DE STRUCTURE" -> tr("ui.brisalin.069");
            case "1. Maj + clic droit avec la pierre : premier coin." -> tr("ui.brisalin.070");
            case "2. Maj + clic droit : second coin de la zone." -> tr("ui.brisalin.071");case "3. Choisis la destination dans son onglet." -> tr("ui.brisalin.072");
            case "Inventaires et blocs compatibles : moteur existant." -> tr("ui.brisalin.073");
            case "Previsualisation holographique : non disponible." -> tr("ui.brisalin.074");case "COMPATIBILITE JSG 5.1.2.0" -> tr("ui.brisalin.075");
            case "1. Vise la Stargate ou le DHD avec la pierre." -> tr("ui.brisalin.076");
            case "2. Selectionne la structure depuis le monde." -> tr("ui.brisalin.077");
            case "3. Choisis les coordonnees de destination." -> tr("ui.brisalin.078");
            case "Conseil : sauvegarde ton monde avant transfert." -> tr("ui.brisalin.079");
            case "Detection JSG automatisee : a developper." -> tr("ui.brisalin.080");case "Nom de destination" -> tr("ui.brisalin.081");
            case "DESTINATIONS ENREGISTREES" -> tr("ui.brisalin.082");case "Les favoris sont stockes sur ce profil Minecraft." -> tr("ui.brisalin.083");
            case "PROTECTION ASGARD AUTOMATIQUE" -> tr("ui.brisalin.084");case "Sauvetage dans la lave et sous le monde." -> tr("ui.brisalin.085");
            case "Compatible Monde, Nether et End." -> tr("ui.brisalin.086");
            case "Definis un point sur un sol stable et degage." -> tr("ui.brisalin.087");
            case "Le sauvetage utilise le faisceau Asgard." -> tr("ui.brisalin.088");
            case "Fonctionne sans tenir la pierre en main." -> tr("ui.brisalin.089");case "INTERFACE ASGARD" -> tr("ui.brisalin.090");
            case "Taille compacte automatique : 85 % de l'ecran." -> tr("ui.brisalin.091");
            case "Energie de teletransportation : illimitee." -> tr("ui.brisalin.092");
            case "Parametres avancés : pas encore disponibles." -> tr("ui.brisalin.093");
            case "Les protections serveur restent actives." -> tr("ui.brisalin.094");
            case "Cible : selection serveur" -> tr("ui.brisalin.095");case "Energie : illimitee" -> tr("ui.brisalin.096");
            case "ACTUALISER LA LISTE" -> tr("ui.brisalin.151");
            case "SCANNER STARGATES / 150 BLOCS" -> tr("ui.brisalin.152");
            case "BLOC VISE (DESTINATION)" -> tr("ui.brisalin.153");case "TEXTE -" -> tr("ui.brisalin.154");
            case "TEXTE +" -> tr("ui.brisalin.155");
            case "RESULTATS DU SCAN - CLIQUE POUR CHOISIR" -> tr("ui.brisalin.156");
            case "Scan dans les chunks charges, rayon 150 blocs." -> tr("ui.brisalin.157");
            case "Selectionne une Stargate dans les resultats." -> tr("ui.brisalin.158");
            case "Taille du texte : reglable avec les boutons ci-dessous." -> tr("ui.brisalin.159");
            default -> input;}; }

        /**
         * Each new screen opens on tab 2. selected is the index of the chosen favorite, with -1
         * meaning none. offset is the index of the first favorite shown in row 0 and moves in
         * steps of 7.
         */
        private int tab = 2; private int selected = -1, offset = 0;
        /**
         * Shown on the status line near the bottom of the canvas. An empty string hides it.
         */
        private String feedback = "";
        /**
         * The boxes exist only while their tab is built, and refreshTabWidgets sets them back to
         * null. A null check on them therefore means the tab is not the destination or favorites
         * tab.
         */
        private EditBox x, y, z, dimensionId, name;
        /**
         * The seven favorite row buttons on tab 5. They are not in visuals; render paints them
         * separately.
         */
        private final List<Button> rows = new ArrayList<>();
        /**
         * One entry per add() call. Rebuilt along with the widgets and read by render to paint
         * each button.
         */
        private final List<VisualButton> visuals = new ArrayList<>();
        /**
         * l and t are set to 0 in m_7856_, so canvas coordinates start at the origin. pw and ph
         * are the canvas size.
         */
        private int l, t, pw, ph;
        /**
         * Copies a button's position and size in canvas units together with its raw label. primary
         * selects the brighter colour pair.
         */
        private record VisualButton(Button button, String text, int x, int y, int w, int h, boolean primary) {}

        private float screenScale = 1.0F;
        private int screenLeft, screenTop;
        /**
         * Undoes the render translate and scale. With a 1280 x 720 window the scale is min(1.152,
         * 0.9) = 0.9 and screenLeft is round((1280 - 900) / 2) = 190, so a mouse x of 640 maps to
         * (640 - 190) / 0.9 = 500.
         */
        private double toUIX(double mouseX) { return (mouseX - screenLeft) / screenScale; }
        private double toUIY(double mouseY) { return (mouseY - screenTop) / screenScale; }
        /**
         * Mapping mouse positions before calling super makes the vanilla widgets, placed in canvas
         * units, hit-test correctly. Drag deltas are divided by the scale as well; scroll only
         * needs the position converted.
         */
        @Override public boolean m_6375_(double mx, double my, int button) { return super.m_6375_(toUIX(mx), toUIY(my), button); }
        @Override public boolean m_6348_(double mx, double my, int button) { return super.m_6348_(toUIX(mx), toUIY(my), button); }
        @Override public boolean m_7979_(double mx, double my, int button, double dx, double dy) { return super.m_7979_(toUIX(mx), toUIY(my), button, dx / screenScale, dy / screenScale); }
        @Override public boolean m_6050_(double mx, double my, double amount) { return super.m_6050_(toUIX(mx), toUIY(my), amount); }
        /**
         * Static, so every screen shares one text scale. It is initialised from
         * ClientUI.storedTextScale. Each list has its own page counter, and these counters survive
         * rebuilds.
         */
        private static float textScale = ClientUI.storedTextScale; private int creaturePage = 0, gatePage = 0, dimensionPage = 0;
        /**
         * initial holds the form's current destination across rebuilds. refreshTabWidgets and
         * rememberForm update it.
         */
        private boolean dimensionsExpanded = false; private SavedDestination initial;
        /**
         * Positions in onlinePlayers, with -1 meaning nothing is chosen.
         */
        private int sourcePlayerIndex = -1, destinationPlayerIndex = -1, playerPage = 0;
        /**
         * A null argument falls back to lastDestination(). That can still be null, in which case
         * m_7856_ uses the player's position.
         */
        TeleportScreen(SavedDestination initial) { super(Component.m_237113_(tr("ui.brisalin.009"))); this.initial = initial == null ? lastDestination() : initial; }
        /**
         * Rebuilds every widget for the current tab from scratch. The framework calls it and
         * refreshTabWidgets calls it after removing the old widgets. The sidebar tabs, the close
         * button and A-/A+ are added on every tab.
         */
        protected void m_7856_() {
            // Interface de 1000 x 720 mise à l'échelle pour occuper 90 % de l'écran.
            pw = 1000; ph = 720; l = 0; t = 0;
            // The smaller of the two ratios is used so the whole canvas fits within 90 % of the
            // window in both directions, without being stretched.
            screenScale = Math.min(0.90F * f_96543_ / pw, 0.90F * f_96544_ / ph);
            screenLeft = Math.round((f_96543_ - pw * screenScale) / 2.0F); screenTop = Math.round((f_96544_ - ph * screenScale) / 2.0F);
            visuals.clear(); rows.clear();
            // With the 190-wide sidebar the content column starts at cx = 214 and is avail = 768
            // wide.
            int sidebar = 190; int cx = l + sidebar + 24; int avail = pw - sidebar - 42;
            // Tab i sits at y = 80 + i * 44, so tab 7 is at 388. A click clears feedback and
            // rebuilds. Choosing tab 1 also asks the server for the player list.
            for (int i = 0; i < TABS.length; i++) { final int target = i, top = t + 80 + i * 44; add(l + 11, top, sidebar - 21, TABS[i], () -> { tab = target; feedback = ""; refreshTabWidgets(); if (target == 1) Network.requestPlayers(); }); }
            // The "×" label is special-cased: add() gives it a height of 30 and render paints it
            // even though it lies outside the content column.
            add(l + pw - 56, t + 24, 32, "×", this::m_7379_);
            // A-/A+ move the scale by 0.1 within 0.9..2.0 and save it at once. Nothing is rebuilt
            // because render reads textScale every frame. Starting from 1.15, two A- clicks give
            // about 0.95 and a third clamps to 0.9.
            add(l + pw - 296, t + 24, 48, "A-", () -> { textScale = Math.max(0.90F, textScale - 0.10F); saveTextScale(textScale); });
            add(l + pw - 236, t + 24, 48, "A+", () -> { textScale = Math.min(2.00F, textScale + 0.10F); saveTextScale(textScale); });
            BlockPos here = Minecraft.m_91087_().f_91074_.m_20183_();
            // Supplies the values that tab 2 prefills. The player's current block and dimension
            // are used only when there is no initial destination.
            final SavedDestination start = initial == null ? new SavedDestination("", here.m_123341_(), here.m_123342_(), here.m_123343_(), Minecraft.m_91087_().f_91073_.m_46472_().m_135782_().toString()) : initial;
            if (tab == 0) {
                // The results arrive later through receiveScan, which rebuilds this tab with the
                // new rows.
                add(cx + 14, t + 207, 280, "LANCER LE SCAN (32 BLOCS)", () -> { Network.requestScan(false); feedback = "Scan requested"; });
                scanRows(cx + 14, t + 384, avail - 28, false);
                add(cx + 14, t + 626, 90, "<", () -> { creaturePage = Math.max(0, creaturePage - 1); refreshTabWidgets(); });
                // The last page is (size - 1) / 6. With 13 results the pages are 0..2, and with no
                // results the page stays 0.
                add(cx + 120, t + 626, 90, ">", () -> { creaturePage = Math.min(Math.max(0, (creatureResults.size() - 1) / 6), creaturePage + 1); refreshTabWidgets(); });
                add(cx + 14, t + 259, 280, "ACTUALISER LA LISTE", () -> Network.requestScan(false));
                // Sends action code 3, the same code tab 1 sends for its self-target button.
                add(cx + 14, t + 311, 280, "ME SELECTIONNER", () -> { Network.action(3); feedback = tr("ui.brisalin.015"); });
            } else if (tab == 1) {
                add(cx + 14, t + 186, 245, local("Refresh player list", "Actualiser les joueurs"), Network::requestPlayers);
                add(cx + 14, t + 219, 280, local("SELECT MYSELF AS TARGET", "ME SELECTIONNER COMME CIBLE"), () -> { Network.action(3); feedback = local("You are now the selected target", "Tu es maintenant la cible selectionnee"); });
                add(cx + 270, t + 186, 235, local("Scan creatures", "Scanner les creatures"), () -> { tab = 0; refreshTabWidgets(); Network.requestScan(false); });
                // Up to 7 rows from playerPage * 7. With 10 players, page 1 shows 3 rows and page
                // 0 shows 7.
                int count = Math.min(7, Math.max(0, onlinePlayers.size() - playerPage * 7));
                // Each row carries two buttons that capture the absolute index. Picking a player
                // on one side clears that same index from the other side, so source and
                // destination never hold the same index.
                for (int i = 0; i < count; i++) { final int index = playerPage * 7 + i; final String playerName = playerLabel(index); add(cx + 14, t + 259 + i * 37, 200, local("SOURCE: ", "SOURCE : ") + playerName, () -> { sourcePlayerIndex = index; if (destinationPlayerIndex == index) destinationPlayerIndex = -1; feedback = local("Source selected: ", "Source selectionnee : ") + playerLabel(index); }); add(cx + 225, t + 259 + i * 37, 200, local("TO: ", "VERS : ") + playerName, () -> { destinationPlayerIndex = index; if (sourcePlayerIndex == index) sourcePlayerIndex = -1; feedback = local("Destination selected: ", "Destination selectionnee : ") + playerLabel(index); }); }
                add(cx + 14, t + 530, 75, "<", () -> { playerPage = Math.max(0, playerPage - 1); refreshTabWidgets(); });
                // The last page is (size - 1) / 7, for example 1 for 10 players.
                add(cx + 100, t + 530, 75, ">", () -> { playerPage = Math.min(Math.max(0, (onlinePlayers.size() - 1) / 7), playerPage + 1); refreshTabWidgets(); });
                add(cx + 14, t + 589, 405, local("BEAM SOURCE TO DESTINATION", "TELEPORTER SOURCE VERS DESTINATION"), () -> {
                    // The indexes are positions in onlinePlayers and are checked again here,
                    // because receivePlayers can replace the list after a selection was made.
                    if (sourcePlayerIndex < 0 || destinationPlayerIndex < 0 || sourcePlayerIndex >= onlinePlayers.size() || destinationPlayerIndex >= onlinePlayers.size()) { feedback = local("Select source, then destination", "Choisis la source, puis la destination"); return; }
                    // The UUID is the text before the first '|'. A malformed entry throws, and the
                    // catch turns that into the invalid-selection feedback.
                    try { UUID source = UUID.fromString(onlinePlayers.get(sourcePlayerIndex).split("\\|", 2)[0]); UUID dest = UUID.fromString(onlinePlayers.get(destinationPlayerIndex).split("\\|", 2)[0]); Network.transferPlayerToPlayer(source, dest); feedback = local("Beam request sent", "Demande de transfert envoyee"); }
                    catch (Exception ignored) { feedback = local("Invalid player selection", "Selection invalide"); }
                });
            } else if (tab == 2) {
                // (768 - 44) / 3 = 241 per column. Each box is 217 wide, at x 239, 494 and 749.
                int fieldW = (avail - 44) / 3;
                x = edit(cx + 25, t + 194, fieldW - 24, "X", Integer.toString(start.x), 16);
                y = edit(cx + 25 + fieldW + 14, t + 194, fieldW - 24, "Y", Integer.toString(start.y), 16);
                z = edit(cx + 25 + 2 * (fieldW + 14), t + 194, fieldW - 24, "Z", Integer.toString(start.z), 16);
                // The dimension box allows 128 characters, against 16 for each coordinate box.
                dimensionId = edit(cx + 27, t + 308, avail - 54, "Dimension", start.dimension, 128);
                // Fills the form with the player's current block and dimension. fill() then saves
                // it through rememberForm.
                add(cx + 14, t + 452, Math.min(265, avail / 2 - 14), "Ma position", () -> { BlockPos p = Minecraft.m_91087_().f_91074_.m_20183_(); fill(p.m_123341_(), p.m_123342_(), p.m_123343_(), Minecraft.m_91087_().f_91073_.m_46472_().m_135782_().toString()); });
                // Only a block hit fills the form, using m_82425_ offset through m_121945_ by
                // m_82434_. Any other hit result leaves the boxes unchanged and sets feedback.
                add(cx + avail / 2 + 4, t + 452, Math.min(265, avail / 2 - 18), "BLOC VISE (DESTINATION)", () -> { HitResult hit = Minecraft.m_91087_().f_91077_; if (hit instanceof BlockHitResult block) { BlockPos p = block.m_82425_().m_121945_(block.m_82434_()); fill(p.m_123341_(), p.m_123342_(), p.m_123343_(), Minecraft.m_91087_().f_91073_.m_46472_().m_135782_().toString()); } else feedback = "Look at a block before opening the remote"; });
                add(cx + 10, t + 497, Math.min(265, avail / 2), local("REFRESH DIMENSIONS", "ACTUALISER DIMENSIONS"), Network::requestDimensions);
                // The label shows the dropdown state. Toggling it rebuilds the tab so that the
                // list, or the action buttons, appear.
                add(cx + avail / 2 + 8, t + 497, Math.max(180, avail / 2 - 18), dimensionsExpanded ? local("CLOSE DIMENSION LIST", "FERMER LES DIMENSIONS") : local("CHOOSE DIMENSION ▼", "CHOISIR DIMENSION ▼"), () -> { dimensionsExpanded = !dimensionsExpanded; refreshTabWidgets(); });
                if (dimensionsExpanded) {
                    // Up to 4 entries starting at dimensionPage. With 6 dimensions and
                    // dimensionPage 4, 2 are shown.
                    int shown = Math.min(4, Math.max(0, serverDimensions.size() - dimensionPage));
                    // Writes the chosen id into the box, collapses the list, resets paging and
                    // saves the form before the rebuild.
                    for (int i = 0; i < shown; i++) { final int index = dimensionPage + i; add(cx + avail / 2 + 8, t + 532 + i * 29, Math.max(180, avail / 2 - 18), serverDimensions.get(index), () -> { dimensionId.m_94144_(serverDimensions.get(index)); dimensionsExpanded = false; dimensionPage = 0; rememberForm(); refreshTabWidgets(); }); }
                    add(cx + 10, t + 533, 80, "▲", () -> { dimensionPage = Math.max(0, dimensionPage - 4); refreshTabWidgets(); });
                    // ▼ stops at size - 4, so the last page can overlap the one before it. With 6
                    // dimensions the pages start at 0 and then 2, the second showing entries 2..5.
                    add(cx + 96, t + 533, 80, "▼", () -> { dimensionPage = Math.min(Math.max(0, serverDimensions.size() - 4), dimensionPage + 4); refreshTabWidgets(); });
                }
                // These three buttons are left out while the dropdown is open, because the list's
                // rows, from y 532 downward, would cover them.
                if (!dimensionsExpanded) add(cx + 10, t + 544, avail - 20, "PREVISUALISER LA ZONE", this::preview);
                if (!dimensionsExpanded) add(cx + 10, t + 593, (avail - 30) / 2, "ACTIVER LE FAISCEAU", this::teleport);
                if (!dimensionsExpanded) add(cx + 20 + (avail - 30) / 2, t + 593, (avail - 30) / 2, local("TELEPORT MYSELF", "ME TELEPORTER"), this::teleportSelf);
            } else if (tab == 3) {
                add(cx + 14, t + 320, 360, "DESTINATION DU TRANSFERT", () -> { tab = 2; refreshTabWidgets(); });
                add(cx + 14, t + 370, 360, "TRANSFERER LA STRUCTURE", () -> feedback = tr("ui.brisalin.024"));
            } else if (tab == 4) {
                // Passing true asks for a gate scan. Its rows come back in gateResults through
                // receiveScan.
                add(cx + 14, t + 213, 360, "SCANNER STARGATES / 150 BLOCS", () -> { Network.requestScan(true); feedback = "Scan requested"; });
                scanRows(cx + 14, t + 306, avail - 28, true);
                add(cx + 14, t + 540, 80, "<", () -> { gatePage = Math.max(0, gatePage - 1); refreshTabWidgets(); });
                // The same paging rule as the creature list: the last page is (size - 1) / 6.
                add(cx + 103, t + 540, 80, ">", () -> { gatePage = Math.min(Math.max(0, (gateResults.size() - 1) / 6), gatePage + 1); refreshTabWidgets(); });
                add(cx + 14, t + 592, 360, "CHOISIR LA DESTINATION", () -> { tab = 2; refreshTabWidgets(); });
                add(cx + 390, t + 592, 300, "TRANSFERER LA SELECTION JSG", () -> feedback = tr("ui.brisalin.027"));
            } else if (tab == 5) {
                // The name field starts empty and allows 48 characters. select() fills it from the
                // chosen favorite.
                name = edit(cx + 17, t + 165, Math.min(385, avail - 30), "Nom du favori", "", 48);
                add(cx + 14, t + 635, Math.min(450, avail - 28), local("EDIT DESTINATION COORDINATES", "MODIFIER LES COORDONNEES"), () -> { tab = 2; refreshTabWidgets(); });
                add(cx + 14, t + 210, 190, "ENREGISTRER LA DESTINATION", this::store);
                add(cx + 215, t + 210, 155, "RENOMMER", this::rename);
                add(cx + 380, t + 210, 150, "SUPPRIMER", this::remove);
                // Seven row buttons with empty messages, each selecting offset + ix. refresh()
                // sets their text and visibility, and render paints them.
                for (int i = 0; i < 7; i++) { final int ix = i; rows.add(m_142416_(Button.m_253074_(Component.m_237119_(), b -> select(offset + ix)).m_252987_(cx + 14, t + 272 + i * 37, avail - 28, 31).m_253136_())); }
                add(cx + 14, t + 547, 75, "<", () -> { offset = Math.max(0, offset - 7); refresh(); });
                // The last page offset is (size - 1) / 7 * 7. For 15 favorites that is 14, so
                // offset goes 0, 7, 14. With none, Java's truncating division gives 0.
                add(cx + 101, t + 547, 75, ">", () -> { offset = Math.min(Math.max(0, (favorites().size() - 1) / 7 * 7), offset + 7); refresh(); });
                add(cx + 14, t + 594, 235, "UTILISER POUR LA DESTINATION", this::loadFavorite);
                // Must run after the rows exist, so each row gets its label and visibility on the
                // first frame.
                refresh();
            } else if (tab == 6) {
                add(cx + 14, t + 259, 360, "ENREGISTRER MON POINT DE SECOURS", () -> { Network.action(1); feedback = tr("ui.brisalin.034"); });
                // Sends action code 2 and closes the screen. m_7379_ still runs rememberForm,
                // which does nothing here because the boxes are null.
                add(cx + 14, t + 315, 360, "ACTIVER LE RETOUR D'URGENCE", () -> { Network.action(2); m_7379_(); });
            } else if (tab == 7) {
                // Same limits as A-/A+, and the feedback reports the scale as a rounded
                // percentage: 1.15 shows "Text size: 115%".
                add(cx + 14, t + 288, 160, "TEXTE -", () -> { textScale = Math.max(0.90F, textScale - 0.10F); saveTextScale(textScale); feedback = "Text size: " + Math.round(textScale * 100) + "%"; });
                add(cx + 184, t + 288, 160, "TEXTE +", () -> { textScale = Math.min(2.00F, textScale + 0.10F); saveTextScale(textScale); feedback = "Text size: " + Math.round(textScale * 100) + "%"; });
            }
        }
        /**
         * Returns the part after the first '|', or "—" when the index is out of range or the entry
         * has no separator.
         */
        private String playerLabel(int index) { if (index < 0 || index >= onlinePlayers.size()) return "—"; String[] parts = onlinePlayers.get(index).split("\\|", 2); return parts.length > 1 ? parts[1] : "—"; }
        /**
         * Returns french when the string from m_91102_().m_264236_() starts with "fr_", and
         * english otherwise.
         */
        private String local(String english, String french) { return Minecraft.m_91087_().m_91102_().m_264236_().startsWith("fr_") ? french : english; }
        /**
         * Six entries per page. Each is split at its first '|' into an id and a label, and the
         * label is trimmed to w - 24. Entries without '|' are skipped but keep their slot, so a
         * gap appears. A click sends the id with the gates flag. Eight results on page 1 show
         * entries 6 and 7.
         */
        private void scanRows(int x, int y, int w, boolean gates) { List<String> list = gates ? gateResults : creatureResults; int page = gates ? gatePage : creaturePage; int count = Math.min(6, Math.max(0, list.size() - page * 6)); for (int i = 0; i < count; i++) { String row = list.get(page * 6 + i); String[] parts = row.split("\\|", 2); if (parts.length == 2) { String id = parts[0]; final String shown = f_96547_.m_92834_(parts[1], w - 24); add(x, y + i * 39, w, shown, () -> { Network.selectScanResult(gates, id); feedback = "Selected: " + shown; }); } } }
        private void refreshTabWidgets() {
            // Saves the typed coordinates before the boxes are thrown away, so a rebuild keeps
            // them. Text that does not parse is not saved, and initial keeps its previous value.
            if (x != null && y != null && z != null && dimensionId != null) { SavedDestination draft = formSilent(); if (draft != null) { initial = draft; keepDestination(draft); } }
            // The fields are nulled before m_7856_ runs, so no stale box from the previous tab is
            // read as the current form.
            rows.clear(); m_169413_(); x = y = z = dimensionId = name = null; m_7856_();
        }
        private Button add(int x, int y, int w, String label, Runnable action) { // Largeur et
                                                                                 // position demandées
                                                                                 // par l'appelant.
            int h = label.equals("×") ? 30 : label.equals(tr("ui.brisalin.021")) ? 44 : Math.max(24, Math.min(35, ph / 15));
            // The vanilla button has an empty message and only handles clicks. Its visible label
            // comes from the VisualButton recorded next.
            Button b = m_142416_(Button.m_253074_(Component.m_237119_(), bt -> action.run()).m_252987_(x, y, w, h).m_253136_());
            // Primary styling applies when the raw label equals the translation of ui.brisalin.021
            // or ui.brisalin.037.
            visuals.add(new VisualButton(b, label, x, y, w, h, label.equals(tr("ui.brisalin.021")) || label.equals(tr("ui.brisalin.037")))); return b;
        }
        /**
         * Every box is 20 units high. The hint becomes its message, and the limit is set before
         * the value is written.
         */
        private EditBox edit(int x, int y, int w, String hint, String val, int limit) { EditBox f = new EditBox(f_96547_, x, y, w, 20, Component.m_237113_(hint)); f.m_94182_(false); f.m_94202_(0xFFE2F5FF); f.m_94199_(limit); f.m_94144_(val); m_142416_(f); return f; }
        /**
         * Writes only into the boxes that exist, then saves the form so the new values outlast a
         * rebuild or a close.
         */
        private void fill(int a, int b, int c, String dim) { if (x != null) x.m_94144_("" + a); if (y != null) y.m_94144_("" + b); if (z != null) z.m_94144_("" + c); if (dimensionId != null) dimensionId.m_94144_(dim); rememberForm(); }
        /**
         * Needs all four boxes, so it only acts on the destination tab, and it only saves when the
         * numbers parse.
         */
        private void rememberForm() { if (x != null && y != null && z != null && dimensionId != null) { SavedDestination d = formSilent(); if (d != null) { initial = d; keepDestination(d); } } }
        /**
         * Parses each trimmed coordinate as an int. Empty text, non-digits or a value beyond the
         * int range make it return null. The dimension is trimmed but not checked here.
         */
        private SavedDestination formSilent() { try { return new SavedDestination("", Integer.parseInt(x.m_94155_().trim()), Integer.parseInt(y.m_94155_().trim()), Integer.parseInt(z.m_94155_().trim()), dimensionId.m_94155_().trim()); } catch (Exception ex) { return null; } }
        private SavedDestination form(String label) {
            SavedDestination d = formSilent();
            if (d == null) { feedback = tr("ui.brisalin.038"); return null; }
            // Stricter than formSilent: the dimension must also pass m_135820_ and contain a
            // colon. "minecraft:overworld" passes; "overworld" is rejected.
            if (ResourceLocation.m_135820_(d.dimension) == null || !d.dimension.contains(":")) { feedback = "Dimension invalide : modid:nom"; return null; } d.name = label; return d;
        }
        /**
         * Keeps the screen open so the server's reply can be read. Invalid input leaves the
         * feedback that form() set.
         */
        private void preview() { SavedDestination d = form(""); if (d != null) { Network.preview(new BlockPos(d.x, d.y, d.z), d.dimension); feedback = "Verification demandee au serveur..."; } }
        /**
         * Saves the destination before sending the request, then closes. The close runs
         * rememberForm once more with the same values.
         */
        private void teleport() { SavedDestination d = form(""); if (d != null) { keepDestination(d); Network.transfer(new BlockPos(d.x, d.y, d.z), d.dimension); m_7379_(); } }
        private void teleportSelf() { SavedDestination d = form(""); if (d != null) { keepDestination(d); Network.transferSelf(new BlockPos(d.x, d.y, d.z), d.dimension); m_7379_(); } }
        /**
         * Refuses at 100 entries or when the name is blank. The coordinates come from initial, the
         * last form saved, not from boxes on this tab, with the player's position as the last
         * fallback. The new entry is selected and offset moves to its page: the ninth favorite,
         * index 8, gives offset 7.
         */
        private void store() { if (favorites().size() >= 100) { feedback = tr("ui.brisalin.039"); return; } String n = name.m_94155_().trim(); if (n.isEmpty()) { feedback = tr("ui.brisalin.040"); return; } SavedDestination current = initial == null ? lastDestination() : initial; if (current == null) { BlockPos p = Minecraft.m_91087_().f_91074_.m_20183_(); current = new SavedDestination("", p.m_123341_(), p.m_123342_(), p.m_123343_(), Minecraft.m_91087_().f_91073_.m_46472_().m_135782_().toString()); } SavedDestination d = new SavedDestination(n, current.x, current.y, current.z, current.dimension); favorites().add(d); selected = favorites().size() - 1; offset = selected / 7 * 7; save(); feedback = tr("ui.brisalin.041"); refresh(); }
        /**
         * Changes the name of the listed object in place, then rewrites the file and redraws the
         * rows.
         */
        private void rename() { if (selected < 0 || selected >= favorites().size()) { feedback = tr("ui.brisalin.042"); return; } String n = name.m_94155_().trim(); if (n.isEmpty()) { feedback = tr("ui.brisalin.040"); return; } favorites().get(selected).name = n; save(); refresh(); feedback = tr("ui.brisalin.043"); }
        /**
         * Clears the selection and pulls offset back if its page no longer exists. Removing one of
         * 8 favorites leaves 7, whose only page starts at 0.
         */
        private void remove() { if (selected < 0 || selected >= favorites().size()) { feedback = tr("ui.brisalin.042"); return; } favorites().remove(selected); selected = -1; offset = Math.min(offset, Math.max(0, (favorites().size() - 1) / 7 * 7)); save(); refresh(); feedback = tr("ui.brisalin.044"); }
        /**
         * Indexes past the end are ignored. The chosen name is copied into the name box so it can
         * be renamed.
         */
        private void select(int index) { if (index >= favorites().size()) return; selected = index; SavedDestination d = favorites().get(index); if (name != null) name.m_94144_(d.name); feedback = tr("ui.brisalin.045") + d.name; refresh(); }
        /**
         * Sets initial to the favorite itself and saves a nameless copy as the last destination.
         * The boxes are null on tab 5, so the rebuild skips its draft save and tab 2 prefills from
         * this favorite.
         */
        private void loadFavorite() { if (selected < 0 || selected >= favorites().size()) { feedback = tr("ui.brisalin.046"); return; } initial = favorites().get(selected); keepDestination(initial); tab = 2; feedback = ""; refreshTabWidgets(); }
        /**
         * 1000 - 190 - 72 = 738, the width that refresh() trims favorite labels to.
         */
        private int availWidth() { int sidebar = 190; return pw - sidebar - 72; }
        /**
         * A row is visible only when offset + i is a real favorite. Its label adds "● " for the
         * selected favorite and lists the name, coordinates and dimension, trimmed to at least 50
         * units.
         */
        private void refresh() { for (int i = 0; i < rows.size(); i++) { int j = offset + i; Button b = rows.get(i); b.f_93624_ = j < favorites().size(); if (b.f_93624_) { SavedDestination d = favorites().get(j); String prefix = j == selected ? "● " : "  "; String label = prefix + d.name + "  •  " + d.x + " " + d.y + " " + d.z + " • " + d.dimension; String fitted = f_96547_.m_92834_(label, Math.max(50, availWidth())); b.m_93666_(Component.m_237113_(fitted)); } } }
        /**
         * Saves the typed destination before the screen closes, so the next open prefills it.
         */
        @Override public void m_7379_() { rememberForm(); super.m_7379_(); }
        /**
         * Everything after the push is drawn in canvas units. The mouse is converted once and
         * reused for hover tests and for super.
         */
        @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            m_280273_(g);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(screenLeft, screenTop, 0.0F);
            g.m_280168_().m_85841_(screenScale, screenScale, 1.0F);
            // From here on mx and my are in canvas units, so comparisons against the VisualButton
            // bounds need no further scaling.
            mx = (int) toUIX(mx);
            my = (int) toUIY(my);
            // Cadre externe lumineux.
            g.m_280509_(l, t, l + pw, t + ph, 0xFF031122);
            g.m_280509_(l + 3, t + 3, l + pw - 3, t + ph - 3, 0xFF041A30);
            edge(g, l + 5, t + 5, pw - 10, ph - 10, 0xFF168ACC);
            // Bandeau supérieur Asgard.
            sciPanel(g, l + 10, t + 9, pw - 20, 65, "", 0xFF092641);
            g.m_280509_(l + 10, t + 71, l + pw - 10, t + 73, 0xFF158BC6);
            drawFitted(g, "ASGARD TRANSPORT SYSTEM", l + 30, t + 18, 505, 27, 1.45F, 0xFFE0F9FF);
            drawFitted(g, "UNIVERSAL TRANSPORT SYSTEM", l + 30, t + 47, 505, 16, 1.05F, 0xFF7FD5F5);
            sciPanel(g, l + pw - 175, t + 24, 100, 30, "", 0xFF064A49);
            drawFitted(g, local("Ready", "Pret"), l + pw - 170, t + 28, 90, 22, 1.10F, 0xFF55FFD4);
            int sidebar = 190;
            int cx = l + sidebar + 24, avail = pw - sidebar - 42;
            g.m_280509_(l + 10, t + ph - 56, l + pw - 10, t + ph - 55, 0xFF1A7CAA);
            // Navigation à gauche, sans superposition avec le contenu central.
            String[] nav = {"◎", "⊕", "◆", "◇", "◉", "☆", "△", "⚙"};
            // This first pass draws the sidebar behind the widgets. The loop after the buttons
            // paints it again on top, with hover colours and the text scale.
            for (int i = 0; i < TABS.length; i++) {
                int bx = l + 11, top = t + 80 + i * 44, bw = sidebar - 21;
                boolean active = i == tab;
                sciPanel(g, bx, top, bw, 41, "", active ? 0xFF144A75 : 0xFF092540);
                if (active) g.m_280509_(bx, top, bx + 5, top + 41, 0xFF47CEFF);
                String label = nav[i] + "   " + localized(TABS[i]);
                g.m_280056_(f_96547_, f_96547_.m_92834_(label, bw - 25), bx + 14, top + 16, active ? 0xFFD8F9FF : 0xFFABCDE2, false);
            }
            // Titre de section ajusté à la largeur disponible.
            String[] headings = {"SCANNER / DETECTION", "TARGETS / SELECTION", "NAVIGATION / DESTINATION", "STRUCTURES / TRANSPORT", "STARGATE / DHD", "FAVORITES / DESTINATIONS", "EMERGENCY / RESCUE", "SETTINGS / ASGARD"};
            // The English and French heading arrays run in the same order as TABS, so tab indexes
            // both.
            String heading = local(headings[tab], (new String[]{"SCANNER / DETECTION", "CIBLES / SELECTION", "NAVIGATION / DESTINATION", "STRUCTURES / TRANSPORT", "STARGATE / DHD", "FAVORIS / DESTINATIONS", "URGENCE / SAUVETAGE", "OPTIONS / ASGARD"})[tab]);
            drawFitted(g, heading, cx + 8, t + 80, avail - 16, 23, 1.30F, 0xFFD0F4FF);
            g.m_280509_(cx + 6, t + 105, cx + avail - 6, t + 106, 0xFF178BC3);
            switch (tab) {
                case 0 -> { panel(g, cx, t + 116, avail, 553, 0xFF142F47); text(g, cx + 14, t + 135, "Scanner Asgard - Detection dans un rayon de 32 blocs"); text(g, cx + 14, t + 360, "RESULTATS DU SCAN - CLIQUE POUR CHOISIR"); }
                case 1 -> { panel(g, cx, t + 116, avail, 550, 0xFF142F47); text(g, cx + 14, t + 140, "SELECTION ACTIVE"); text(g, cx + 14, t + 160, local("Choose SOURCE and DESTINATION on each player row.", "Choisis SOURCE et DESTINATION sur chaque ligne.")); text(g, cx + 14, t + 180, local("Source: ", "Source : ") + playerLabel(sourcePlayerIndex)); text(g, cx + 14, t + 200, local("Destination: ", "Destination : ") + playerLabel(destinationPlayerIndex)); text(g, cx + 14, t + 238, local("ONLINE PLAYERS — left: source / right: destination", "JOUEURS — gauche : source / droite : destination")); }
                // The summary parses the boxes every frame, so it follows typing live. It
                // disappears while any coordinate fails to parse.
                case 2 -> { sciPanel(g, cx, t + 116, avail, 123, "DESTINATION COORDINATES", 0xFF0F3655); int fw = (avail - 44) / 3; String[] axis = {"X", "Y", "Z"}; for (int i = 0; i < 3; i++) { int bx = cx + 15 + i * (fw + 14); sciPanel(g, bx, t + 157, fw, 68, axis[i], 0xFF061F36); } sciPanel(g, cx, t + 249, avail, 91, localized("Dimension").toUpperCase(Locale.ROOT), 0xFF103753); sciPanel(g, cx + 13, t + 282, avail - 26, 47, "", 0xFF071D33); sciPanel(g, cx, t + 352, avail, 89, local("DESTINATION SUMMARY", "RESUME DE DESTINATION"), 0xFF103753); SavedDestination d = formSilent(); if (d != null) { text(g, cx + 24, t + 397, "X: " + d.x + "     Y: " + d.y + "     Z: " + d.z); String dim = f_96547_.m_92834_(d.dimension, 300); text(g, cx + avail / 2 + 40, t + 397, dim); } }
                case 3 -> { panel(g, cx, t + 116, avail, 358, 0xFF142F47); text(g, cx + 14, t + 137, "TRANSPORT DE STRUCTURE"); text(g, cx + 14, t + 163, "1. Maj + clic droit avec la pierre : premier coin."); text(g, cx + 14, t + 184, "2. Maj + clic droit : second coin de la zone."); text(g, cx + 14, t + 205, "3. Choisis la destination dans son onglet."); text(g, cx + 14, t + 230, "Inventaires et blocs compatibles : moteur existant."); text(g, cx + 14, t + 253, "Previsualisation holographique : non disponible."); }
                case 4 -> { panel(g, cx, t + 116, avail, 548, 0xFF142F47); text(g, cx + 14, t + 137, "COMPATIBILITE JSG 5.1.2.0"); text(g, cx + 14, t + 163, "Rayon de 150 blocs, zones deja chargees."); text(g, cx + 14, t + 277, "PORTES DETECTEES : TYPE / XYZ / DISTANCE"); }
                case 5 -> { panel(g, cx, t + 116, avail, 510, 0xFF142F47); text(g, cx + 14, t + 137, "Nom de destination"); text(g, cx + 14, t + 254, "DESTINATIONS ENREGISTREES"); text(g, cx + 14, t + 637, "Les favoris sont stockes sur ce profil Minecraft."); }
                case 6 -> { panel(g, cx, t + 116, avail, 290, 0xFF142F47); text(g, cx + 14, t + 140, "PROTECTION ASGARD AUTOMATIQUE"); text(g, cx + 14, t + 167, "Sauvetage dans la lave et sous le monde."); text(g, cx + 14, t + 189, "Compatible Monde, Nether et End."); text(g, cx + 14, t + 211, "Definis un point sur un sol stable et degage."); text(g, cx + 14, t + 233, "Le sauvetage utilise le faisceau Asgard."); text(g, cx + 14, t + 377, "Fonctionne sans tenir la pierre en main."); }
                case 7 -> { panel(g, cx, t + 116, avail, 300, 0xFF142F47); text(g, cx + 14, t + 143, "INTERFACE ASGARD"); text(g, cx + 14, t + 175, "Taille compacte automatique : 85 % de l'ecran."); text(g, cx + 14, t + 199, "Energie de teletransportation : illimitee."); text(g, cx + 14, t + 224, "Taille du texte : reglable avec les boutons ci-dessous."); text(g, cx + 14, t + 250, "Les protections serveur restent actives."); }
            }
            // Draws the vanilla widgets, including the edit boxes, before the custom button art is
            // painted over them.
            super.m_88315_(g, mx, my, pt);
            // Boutons redessinés par-dessus les widgets vanilla.
            for (VisualButton v : visuals) {
                // Hidden buttons are skipped, and so are buttons left of the content column except
                // close. That excludes the sidebar tabs, which the later loop paints.
                Button b = v.button(); if (!b.f_93624_ || v.x() < cx && !v.text().equals("×")) continue;
                boolean hover = mx >= v.x() && mx < v.x() + v.w() && my >= v.y() && my < v.y() + v.h();
                // Primary buttons use the brighter pair of colours, the rest the darker pair. In
                // each pair the first colour is for hover.
                int bg = v.primary() ? hover ? 0xFF047EA8 : 0xFF0A638C : hover ? 0xFF174D75 : 0xFF0A2D4C;
                sciPanel(g, v.x(), v.y(), v.w(), v.h(), "", bg);
                g.m_280509_(v.x(), v.y(), v.x() + v.w(), v.y() + 1, hover ? 0xFFA9F6FF : 0xFF31799A);
                g.m_280509_(v.x(), v.y() + v.h() - 1, v.x() + v.w(), v.y() + v.h(), 0xFF0B2439);
                g.m_280509_(v.x(), v.y(), v.x() + 2, v.y() + 7, 0xFF75CDE9); g.m_280509_(v.x() + v.w() - 2, v.y() + v.h() - 7, v.x() + v.w(), v.y() + v.h(), 0xFF75CDE9);
                if (hover) g.m_280509_(v.x(), v.y(), v.x() + v.w(), v.y() + 1, 0xFF7ED9F8);
                // The close button is repainted with a reddish panel on hover and a centred "X"
                // drawn larger than the text scale.
                if (v.text().equals("×")) {
                    sciPanel(g, v.x(), v.y(), v.w(), v.h(), "", hover ? 0xFFA83442 : 0xFF35475B);
                    drawFitted(g, "X", v.x() + 5, v.y() + 4, v.w() - 10, v.h() - 8, 1.45F, 0xFFFFFFFF);
                } else {
                    // The label is localised, trimmed to w - 16 (at least 10), then drawn fitted
                    // with the user's text scale.
                    String buttonText = f_96547_.m_92834_(localized(v.text()), Math.max(10, v.w() - 16));
                    drawFitted(g, buttonText, v.x() + 9, v.y() + 5, v.w() - 18, v.h() - 10, textScale, 0xFFD0EFFF);
                }
            }
            // Paints each visible favorite row from the message that refresh() set, highlighting
            // the selected index.
            if (tab == 5) { for (int i = 0; i < rows.size(); i++) { Button b = rows.get(i); if (b.f_93624_) { int bx = cx + 14, top = t + 272 + i * 37, bw = avail - 28; panel(g, bx, top, bw, 31, offset + i == selected ? 0xFF23577A : 0xFF102B42); g.m_280056_(f_96547_, f_96547_.m_92834_(b.m_6035_().getString(), bw - 16), bx + 8, top + 11, 0xFFD0EAFA, false); } } }
            for (int i = 0; i < TABS.length; i++) { int bx = l + 11, top = t + 80 + i * 44, bw = sidebar - 21; boolean hovered = mx >= bx && mx < bx + bw && my >= top && my < top + 41; sciPanel(g, bx, top, bw, 41, "", i == tab ? 0xFF144A75 : hovered ? 0xFF114267 : 0xFF092540); if (i == tab) g.m_280509_(bx, top, bx + 5, top + 41, 0xFF47CEFF); drawFitted(g, nav[i] + "   " + localized(TABS[i]), bx + 14, top + 7, bw - 28, 26, textScale, i == tab ? 0xFFD8F9FF : 0xFFABCDE2); }
            // The feedback line is localised, so fixed messages are translated and built text
            // passes through unchanged.
            if (!feedback.isEmpty()) g.m_280056_(f_96547_, f_96547_.m_92834_(localized(feedback), Math.max(100, avail)), cx, t + ph - 47, 0xFFFFCF9B, false);
            g.m_280509_(l + 12, t + ph - 49, l + pw - 12, t + ph - 48, 0xFF29435C); g.m_280056_(f_96547_, localized("Cible : selection serveur"), l + 17, t + ph - 31, 0xFFA8C6D7, false); g.m_280056_(f_96547_, localized("Energie : illimitee"), l + pw - 125, t + ph - 31, 0xFFA8D9EB, false);
            // Matches the push at the start of render, so the caller's pose is left as it was.
            g.m_280168_().m_85849_();
        }

        /**
         * The scale is the requested value, shrunk to fit both sides, with a floor of 0.30, and
         * the text is centred. For a 200-wide string in a 505 x 27 box with f_92710_ of 9, it
         * stays at the requested 1.45, draws 290 wide and starts 107.5 in. Below the floor the
         * text can overflow the box.
         */
        private void drawFitted(GuiGraphics g, String value, int x, int y, int w, int h, float requestedScale, int color) {
            if (value == null || value.isEmpty() || w <= 0 || h <= 0) return;
            float byWidth = (float) w / Math.max(1, f_96547_.m_92895_(value));
            float byHeight = (float) h / Math.max(1, f_96547_.f_92710_);
            float scale = Math.max(0.30F, Math.min(requestedScale, Math.min(byWidth, byHeight)));
            float drawnWidth = f_96547_.m_92895_(value) * scale;
            float drawnHeight = f_96547_.f_92710_ * scale;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + (w - drawnWidth) / 2.0F, y + (h - drawnHeight) / 2.0F, 0.0F);
            g.m_280168_().m_85841_(scale, scale, 1.0F);
            g.m_280056_(f_96547_, value, 0, 0, color, false);
            g.m_280168_().m_85849_();
        }

        /**
         * Draws a 1-unit outline just inside the rectangle, with its four sides drawn separately.
         */
        private void edge(GuiGraphics g, int x, int y, int w, int h, int tint) {
            g.m_280509_(x, y, x + w, y + 1, tint); g.m_280509_(x, y + h - 1, x + w, y + h, tint); g.m_280509_(x, y, x + 1, y + h, tint); g.m_280509_(x + w - 1, y, x + w, y + h, tint);
        }

        /**
         * Fills the panel, outlines it and adds a highlight line. Corner ticks appear only when
         * the panel is wider than 75. A label is trimmed to w - 32, with a minimum of 30.
         */
        private void sciPanel(GuiGraphics g, int x, int y, int w, int h, String label, int color) {
            g.m_280509_(x, y, x + w, y + h, color);
            edge(g, x, y, w, h, 0xFF197FAE); g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, 0xFF216C91);
            if (w > 75) {
                g.m_280509_(x + 5, y + 5, x + 17, y + 6, 0xFF42C9FA); g.m_280509_(x + 5, y + 5, x + 6, y + 16, 0xFF42C9FA);
                g.m_280509_(x + w - 17, y + h - 6, x + w - 5, y + h - 5, 0xFF42C9FA); g.m_280509_(x + w - 6, y + h - 17, x + w - 5, y + h - 5, 0xFF42C9FA);
            }
            if (!label.isEmpty()) g.m_280056_(f_96547_, f_96547_.m_92834_(label, Math.max(30, w - 32)), x + 16, y + 14, 0xFFC0EDFF, false);
        }

        /**
         * Plainer than sciPanel: the top and left borders and the corner ticks are drawn only when
         * w > 70 and h > 30.
         */
        private void panel(GuiGraphics g, int x, int y, int w, int h, int color) {
            g.m_280509_(x, y, x + w, y + h, color);
            if (w > 70 && h > 30) {
                // Décor Asgard sobre : bordures et repères angulaires sans obstruer le contenu.
                g.m_280509_(x, y, x + w, y + 1, 0xFF28556E); g.m_280509_(x, y, x + 1, y + h, 0xFF244A64);
                g.m_280509_(x + 7, y + 7, x + 15, y + 8, 0xFF3C7794); g.m_280509_(x + 7, y + 7, x + 8, y + 15, 0xFF3C7794);
                g.m_280509_(x + w - 15, y + h - 8, x + w - 7, y + h - 7, 0xFF356F8D); g.m_280509_(x + w - 8, y + h - 15, x + w - 7, y + h - 7, 0xFF356F8D);
            }
        }

        /**
         * maxWidth is the room to the canvas's right edge minus 35, at least 100; at x 228 that is
         * 737. The scale is capped by the user's scale, floored at 0.75, and the text is trimmed
         * to maxWidth / fit so it still fits when the floor applies.
         */
        private void text(GuiGraphics g, int x, int y, String txt) {
            String label = localized(txt);
            int maxWidth = Math.max(100, pw - (x - l) - 35);
            float fit = Math.min(textScale, (float) maxWidth / Math.max(1, f_96547_.m_92895_(label)));
            fit = Math.max(0.75F, fit);
            g.m_280168_().m_85836_(); g.m_280168_().m_252880_(x, y, 0.0F); g.m_280168_().m_85841_(fit, fit, 1.0F);
            g.m_280056_(f_96547_, f_96547_.m_92834_(label, (int)(maxWidth / fit)), 0, 0, 0xFFAACFE1, false); g.m_280168_().m_85849_();
        }
        @Override public boolean m_7043_() { return false; }
    }
}

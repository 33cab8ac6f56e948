package SelraBex.simplechatfilter.Config;

import SelraBex.simplechatfilter.Simplechatfilter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.minecraft.class_2168;

import org.slf4j.Logger;

    /**
     * Loads message templates from lang/lang.json. A key missing from the file is returned as its
     * own text.
     */
    public class LangConfig {
        // Paths
        private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir();
        private static final Path CONFIG_DIR = CONFIG_PATH.resolve("simpleChatFilter");
        /**
         * "lang" is a folder; the file itself is lang.json inside it.
         */
        private static final Path LANG_DIRECTORY = CONFIG_DIR.resolve("lang");

        // Class Variables
        private static Logger logger;
        private static MiniMessage miniMessage;

        // Gson Variable
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

        // lang HashMap
        private static final Map<String, String> langStrings = new HashMap<>();

        // Constants
        private static final String PLAYER_PLACEHOLDER = "{player}";
        private static final String WARN_PLACEHOLDER = "{warns}";

        /**
         * source may be null, and status messages are sent only when it is given. The default file
         * is written only when the lang folder is absent.
         */
        public static void load(class_2168 source) {
            logger = Simplechatfilter.getLogger(); // Initialize logger
            miniMessage = Simplechatfilter.getMiniMessage();

            if(!LANG_DIRECTORY.toFile().exists()) {
                // Create Config Directories
                LANG_DIRECTORY.toFile().mkdirs();

                JsonObject lang = createDefaultLang();

                // Initialize Config
                try (FileWriter writer = new FileWriter(LANG_DIRECTORY.resolve("lang.json").toFile())) {
                    // Save to JSON Config File
                    GSON.toJson(lang, writer);
                    // Debug Message
                    if (source != null)
                        source.sendMessage(miniMessage.deserialize("<green>Initialized Lang File"));
                } catch (Exception e) { // Log if there are any errors
                    logger.error("Trouble initializing lang file.", e);

                    // Send Initialization Error
                    if (source != null) {
                        source.sendMessage(miniMessage.deserialize("<red>Could not Initialize Lang File - Attempting to Load Default Lang File"));
                    }
                }
            }

            // Loads Language From JsonFile
            try (FileReader reader = new FileReader(LANG_DIRECTORY.resolve("lang.json").toFile())) {
                // Entries are never cleared, so a key deleted from the file keeps its earlier
                // text. If writing the default failed, this read throws and the existing strings
                // stay.
                JsonElement json = JsonParser.parseReader(reader);

                // Pair Strings With Keys
                if (json instanceof JsonObject langFile) {
                    for (Map.Entry<String, JsonElement> entry : langFile.entrySet()) {
                        // Only primitives become strings; objects, arrays and JSON null are
                        // skipped.
                        if (!entry.getValue().isJsonPrimitive()) continue;
                        langStrings.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }

                // Successfully Loaded Message
                if (source != null)
                    source.sendMessage(miniMessage.deserialize("<green>Loaded Lang File"));
            } catch (IOException | JsonParseException e) { // Log any IO or JSON Exceptions
                logger.error("Problems loading lang file.", e);

                // Unable To Load Lang File
                if (source != null) {
                    source.sendMessage(miniMessage.deserialize("<red>Could not Load Lang File"));
                }
            }
    }

    private static JsonObject createDefaultLang() {
        JsonObject lang = new JsonObject();

        lang.addProperty("simplechat.chat.lock", "<red>The chat has been locked! Only selected players can speak!");
        lang.addProperty("simplechat.chat.unlock", "<green>The chat has been unlocked!");
        lang.addProperty("simplechat.chat.lock.message", "<red>You cannot speak, the chat is locked");
        lang.addProperty("simplechat.chat.clear.broadcast", "<green>The chat has been cleared");
        lang.addProperty("simplechat.chat.spam.warn", "<red>Stop spamming! You currently have {warns} warns");
        lang.addProperty("simplechat.chat.profanity.warn", "<red>Please watch your language!");

        return lang;
    }

    public static Component getLangString(String entry, String playerName, Integer warnNumber) {
        return formatString(langStrings.getOrDefault(entry, entry), playerName, warnNumber);
    }

    private static Component formatString(String langString, String playerName, Integer warnNumber) {
        // The count and name are inserted after MiniMessage parsing, so they cannot restyle the
        // template. For example, 3 gives "You currently have 3 warns", and a null count or name
        // shows the text null. Compacting keeps the text in the root's content when a placeholder
        // starts it, since callers treat empty content as a turned-off message.
        return miniMessage.deserialize(langString).replaceText(builder -> {
            builder.matchLiteral(WARN_PLACEHOLDER).replacement(miniMessage.deserialize(String.valueOf(warnNumber)));
        }).replaceText(builder -> {
            builder.matchLiteral(PLAYER_PLACEHOLDER).replacement(String.valueOf(playerName));
        }).compact();
    }

    /**
     * Plain-text variant that keeps MiniMessage tags as written. For example, 2 turns "{warns}
     * warns" into "2 warns", and Steve turns "{player}" into "Steve".
     */
    public static String getUnformattedLangString(String langEntry, String playerName, Integer warnNumber) {
        return langStrings.getOrDefault(langEntry, langEntry).replace(WARN_PLACEHOLDER, String.valueOf(warnNumber))
                .replace(PLAYER_PLACEHOLDER, String.valueOf(playerName));
    }
}

/*
 * Holds the chat filter's settings in static state and mirrors them to config.json in a
 * simpleChatFilter folder of the Fabric config directory. loadConfigs must run first. It sets the
 * logger, writes a default file when the folder is new, then checks the file and reads it into the
 * banned word set, the lock flag and the number-keyed punishment track. Other code reads and
 * changes that state through the getters and the live banned word set, and save writes it back
 * under the same three JSON keys that loading expects.
 */
package SelraBex.simplechatfilter.Config;

import SelraBex.simplechatfilter.Simplechatfilter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

public class ConfigManager {
    // Paths
    private static final Path CONFIG_DIRECTORY = FabricLoader.getInstance().getConfigDir();
    private static final Path CHAT_FILTER_DIRECTORY = CONFIG_DIRECTORY.resolve("simpleChatFilter");

    private static final File CONFIG_FILE = CHAT_FILTER_DIRECTORY.resolve("config.json").toFile();

    /**
     * Pretty printing keeps the file readable by hand. With HTML escaping off, characters such as
     * < > & = in words or commands are written as they are rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static Logger logger;

    // State
    private static boolean isChatLocked = false;
    private static boolean isLoaded = false;

    public static boolean getChatLockStatus() {
        return isChatLocked;
    }

    public static boolean changeLockStatus() {
        isChatLocked = !isChatLocked;
        return isChatLocked;
    }

    /**
     * Overwrites config.json with the current lock state, banned words and punishment track.
     * Errors are only logged. Relies on loadConfigs having run first, since that is where logger
     * is set. Until a load has succeeded, the file is left as it is.
     */
    public static void save() {
        if (!isLoaded) {
            return;
        }
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            JsonObject jsonObject = new JsonObject();
            JsonArray bannedWords = new JsonArray();

            jsonObject.addProperty("isChatLocked", isChatLocked);

            bannedWordSet.forEach(bannedWords::add);
            jsonObject.add("Banned Words", bannedWords);

            JsonObject spamTracks = new JsonObject();
            punishmentTrack.forEach((key, value) ->{
                JsonArray array = new JsonArray();
                value.forEach(array::add);
                // Integer keys are written with toString, so 5 becomes "5", which loadConfigs
                // turns back into 5 with Integer.parseInt.
                spamTracks.add(key.toString(), array);
            });
            jsonObject.add("Spam Punishment Track", spamTracks);
            GSON.toJson(jsonObject, writer);
        } catch (Exception e) {
            logger.error("Trouble saving values!");
        }
    }

    // Banned Words
    private static final HashSet<String> bannedWordSet = new HashSet<>();

    /**
     * Returns the set itself, so callers that add or remove words change both what the filter
     * matches and what save writes.
     */
    public static HashSet<String> getBannedWords() {
        return bannedWordSet;
    }

    // Spam Tracks
    private static HashMap<Integer, ArrayList<String>> punishmentTrack = new HashMap<>();

    public static boolean containsPunishment(int number) {
        return punishmentTrack.containsKey(number);
    }

    /**
     * Returns null for a number with no entry, so check containsPunishment first.
     */
    public static ArrayList<String> getPunishmentCommands(int number) {
        return punishmentTrack.get(number);
    }

    public static boolean loadConfigs() {
        logger = Simplechatfilter.getLogger();
        // Create Chat Filter Directory If Not Existing
        if (!CHAT_FILTER_DIRECTORY.toFile().exists()) {
            // mkdir creates only the simpleChatFilter folder, and the default file is written only
            // in this case. If the folder exists without config.json, the reader below throws and
            // the method returns false.
            CHAT_FILTER_DIRECTORY.toFile().mkdir();
            createDefaultConfig();
        }

        // Load Config File
        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            JsonElement json = JsonParser.parseReader(reader);

            if (!(json instanceof JsonObject jsonFile) || !(jsonFile.get("Banned Words") instanceof JsonArray)
                    || !(jsonFile.get("Spam Punishment Track") instanceof JsonObject)) {
                // Thrown as IOException so the shared catch logs it and returns false, leaving
                // isLoaded unchanged.
                throw new IOException("Invalid JSON Format!");
            }

            // Clearing comes after the parse check, so a file that is not a JSON object, or lacks
            // the word list or the punishment track, keeps the previous values.
            bannedWordSet.clear();
            punishmentTrack.clear();

            // Adding Data To Banned Words
            jsonFile.getAsJsonArray("Banned Words").forEach(jsonelement -> {
                try {
                    // An element that is not a single primitive throws here and is skipped with a
                    // log entry, and the rest of the list still loads.
                    String word = jsonelement.getAsString();
                    bannedWordSet.add(word);
                } catch (Exception e) {
                    logger.error("Invalid word: {}", jsonelement.toString());
                }
            });

            // If Config Doesn't Define Default Chat State
            try {
                // A missing key gives null and a non-primitive value throws, and both fall back to
                // an unlocked chat.
                isChatLocked = jsonFile.get("isChatLocked").getAsBoolean();
            } catch (Exception e) {
                isChatLocked = false;
            }


            // Adding Punishment Track
            jsonFile.getAsJsonObject("Spam Punishment Track").entrySet().forEach(entry -> {
                // Map Entries
                Integer number = -1;
                ArrayList<String> punishmentMapList = new ArrayList<>();

                // Get Entry
                try {
                    // A key that is not an integer leaves number at -1. A value that is not an
                    // array of strings keeps whatever commands were read before the failure. In
                    // both cases the entry is still stored below.
                    number = Integer.parseInt(entry.getKey());
                    entry.getValue().getAsJsonArray().forEach((element) -> punishmentMapList.add(element.getAsString()));
                } catch (NumberFormatException e) {
                    logger.error("Invalid number: {}", e.toString());
                } catch (IllegalStateException | UnsupportedOperationException e) {
                    logger.error("Invalid Command List: {}", e.toString());
                }
                punishmentTrack.put(number, punishmentMapList);
            });
            isLoaded = true;
            return true;
        } catch (IOException | JsonParseException e) {
            logger.error("Problems loading lang file.", e); // Log any IO or JSON Exceptions
            return false;
        }
    }

    private static void createDefaultConfig() {
        JsonObject jsonObject = new JsonObject();
        JsonArray bannedWords = new JsonArray();

        bannedWords.add("fuck");
        bannedWords.add("bad word");
        jsonObject.addProperty("isChatLocked", false);
        jsonObject.add("Banned Words", bannedWords);

        JsonObject spamTrack = new JsonObject();
        JsonArray punishment = new JsonArray();
        punishment.add("kick {player}");
        spamTrack.add("5", punishment);
        jsonObject.add("Spam Punishment Track", spamTrack);

        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(jsonObject, writer);
        } catch (Exception e) {
            logger.error("Trouble initializing config file!");
        }
    }




}

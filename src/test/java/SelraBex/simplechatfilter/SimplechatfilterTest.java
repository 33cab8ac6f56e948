/*
 * Starts one server for the whole class and reaches it only through Main.handle console lines,
 * reading back whatever is printed to System.out. The server, its joined players and the mod's
 * loaded state carry over from test to test, so the @Order numbers matter. Order 1 reads the files
 * written at startup. Orders 4, 5 and 7 leave the chat unlocked as they found it. Orders 8 and 9
 * build on each other's reloads, and order 10 stops the server.
 */
package SelraBex.simplechatfilter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the mod through the stand-in server's start, one shared server: console lines in, what
 * players and the console receive out. Each test uses players of its own, so spam counts don't
 * mix; the tests that change the files run last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SimplechatfilterTest
{
    /**
     * Relative to the working folder, like the "config" folder that FabricLoader.getConfigDir
     * gives, so the test reads the files the mod writes.
     */
    private static final Path CONFIG = Path.of("config", "simpleChatFilter");
    /**
     * Every message a player or the console receives is printed as "[recipient] text", so this one
     * buffer catches all of them.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    /**
     * Players join on their first chat line and stay joined for every later test.
     */
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception
    {
        // Emptying the folder makes the server write its default files, which order 1 checks.
        if (Files.exists(CONFIG))
        {
            try (Stream<Path> files = Files.walk(CONFIG))
            {
                // Reverse order deletes entries before the folders that hold them, since a folder
                // must be empty to delete; a failed delete only returns false.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // Redirected before the start so startup output is caught too; console clears it before
        // each use.
        System.setOut(new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
        server = Main.start();
    }

    /**
     * Feeds console lines, waits for the mod's async work and returns what was printed.
     */
    private static String console(String... lines)
    {
        OUTPUT.reset();
        for (String line : lines)
        {
            Main.handle(server, line);
        }
        // On timeout this returns false, which is ignored, so output from slower work could be
        // missing.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        return OUTPUT.toString(StandardCharsets.UTF_8);
    }

    private static JsonObject readJson(Path file) throws IOException
    {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    @Order(1)
    void firstStartWritesDefaultFiles() throws IOException
    {
        JsonObject config = readJson(CONFIG.resolve("config.json"));
        assertFalse(config.get("isChatLocked").getAsBoolean());
        // JsonElement.toString gives compact JSON, so the order and spacing of the list must match
        // exactly.
        assertEquals("[\"fuck\",\"bad word\"]", config.get("Banned Words").toString());
        assertEquals("{\"5\":[\"kick {player}\"]}", config.get("Spam Punishment Track").toString());

        JsonObject lang = readJson(CONFIG.resolve("lang/lang.json"));
        assertEquals(6, lang.size());
        assertEquals("<red>You cannot speak, the chat is locked", lang.get("simplechat.chat.lock.message").getAsString());
    }

    @Test
    @Order(2)
    void bannedWordsAndPhrasesAreMaskedAndTheSenderWarned()
    {
        // Ann receives her own line, so a sender sees its own chat.
        String clean = console("Ann: hello there");
        assertTrue(clean.contains("[Ann] <Ann> hello there"), clean);
        assertFalse(clean.contains("language"), clean);

        // Case is ignored, and each character of a phrase becomes one #: "bad WORD" has eight
        // characters, counting the space, so it turns into eight #.
        String masked = console("Bob: you FUCK off bad WORD");
        assertTrue(masked.contains("[Ann] <Bob> you #### off ########"), masked);
        assertTrue(masked.contains("[Bob] <Bob> you #### off ########"), masked);
        // Only Bob is warned, though Ann received the same line.
        assertTrue(masked.contains("[Bob] Please watch your language!"), masked);
        assertFalse(masked.contains("[Ann] Please watch your language!"), masked);
    }

    @Test
    @Order(3)
    void quickLinesWarnAndRunThePunishmentForTheirCount() throws InterruptedException
    {
        assertFalse(console("Cy: one").contains("spamming"));
        // Four quick lines after the first give four warns; the track's only entry is at 5, so
        // nothing runs yet.
        String spam = console("Cy: 2", "Cy: 3", "Cy: 4", "Cy: 5");
        assertTrue(spam.contains("[Cy] Stop spamming! You currently have 4 warns"), spam);
        assertFalse(spam.contains("kick"), spam);

        String punished = console("Cy: 6");
        assertTrue(punished.contains("[Cy] Stop spamming! You currently have 5 warns"), punished);
        // The sixth line reaches 5 warns and runs "kick {player}" with Cy filled in, as a console
        // command. The "Unknown command" reply sent to the console shows that it ran.
        assertTrue(punished.contains("[Server] Unknown command: kick Cy"), punished);

        // Two seconds after the line before, a line is no spam.
        Thread.sleep(2100);
        assertFalse(console("Cy: later").contains("spamming"));
    }

    @Test
    @Order(4)
    void lockchatTogglesTheLockAndBroadcastsIt()
    {
        // Players join only when they first chat, so Dee must speak before he can receive the
        // broadcast.
        console("Dee: hi");
        assertTrue(console("/simpleChatFilter lockchat").contains("[Dee] The chat has been locked! Only selected players can speak!"));
        assertTrue(console("/simpleChatFilter lockchat").contains("[Dee] The chat has been unlocked!"));
    }

    @Test
    @Order(5)
    void whileLockedOnlyPlayersWithBypassChat()
    {
        // Grants are kept by player name, so Fay holds the bypass before she has joined.
        console("lp user Fay permission set simplechatfilter.bypass", "/simpleChatFilter lockchat");

        String stopped = console("Eve: may I");
        assertTrue(stopped.contains("[Eve] You cannot speak, the chat is locked"), stopped);
        assertFalse(stopped.contains("<Eve>"), stopped);
        // Eve joined on her blocked line, so she still receives Fay's.
        assertTrue(console("Fay: I may").contains("[Eve] <Fay> I may"));

        console("/simpleChatFilter lockchat");
        assertTrue(console("Eve: now").contains("[Eve] <Eve> now"));
    }

    @Test
    @Order(6)
    void clearChatSendsTheBlankBlockThenTheNotice()
    {
        console("Gus: hi");
        String cleared = console("/simpleChatFilter clearChat");
        // The blank block is a single message: the recipient prefix followed by 100 line breaks.
        int block = cleared.indexOf("[Gus] " + "\n".repeat(100));
        assertTrue(block >= 0, cleared);
        assertTrue(cleared.indexOf("[Gus] The chat has been cleared") > block, cleared);
    }

    @Test
    @Order(7)
    void subcommandsNeedTheBaseAndTheirOwnNode()
    {
        // A slash after the name runs the line as Ivy's command; with no nodes it fails.
        assertFalse(console("Ivy: /simpleChatFilter lockchat").contains("locked"));
        assertFalse(console("lp user Ivy permission set simplechatfilter.lockchat", "Ivy: /simpleChatFilter lockchat").contains("locked"));

        // Grants add up: with both nodes Ivy may lock.
        String locked = console("lp user Ivy permission set simplechatfilter.commands", "Ivy: /simpleChatFilter lockchat");
        assertTrue(locked.contains("[Ivy] The chat has been locked!"), locked);
        assertFalse(console("Ivy: /simpleChatFilter reload").contains("Configs loaded"));
        // Ivy's lock is still on; the console lifts it.
        console("/simpleChatFilter lockchat");
    }

    @Test
    @Order(8)
    void reloadTakesChangedFilesAndReportsAMissingConfig() throws IOException
    {
        // The file now bans only "heck" and has an empty track and no lock key.
        Files.writeString(CONFIG.resolve("config.json"), "{\"Banned Words\": [\"heck\"], \"Spam Punishment Track\": {}}");
        Files.writeString(CONFIG.resolve("lang/lang.json"), "{\"simplechat.chat.profanity.warn\": \"<red>{player}, mind your language\"}");
        String reloaded = console("/simpleChatFilter reload");
        assertTrue(reloaded.contains("[Server] Configs loaded successfully!"), reloaded);
        assertTrue(reloaded.contains("[Server] Loaded Lang File"), reloaded);

        String swore = console("Hal: what the heck");
        assertTrue(swore.contains("[Hal] <Hal> what the ####"), swore);
        // {player} in a text becomes the sender's name.
        assertTrue(swore.contains("[Hal] Hal, mind your language"), swore);

        Files.delete(CONFIG.resolve("config.json"));
        assertTrue(console("/simpleChatFilter reload").contains("[Server] Configs loaded unsuccessfully!"));
    }

    @Test
    @Order(9)
    void reloadRulesForBadFilesAndEmptyTexts() throws IOException
    {
        // A config that is not a JSON object keeps the words loaded before.
        Files.writeString(CONFIG.resolve("config.json"), "[\"darn\"]");
        // This lang file is valid and loads, so the empty warn text is in use from here on.
        Files.writeString(CONFIG.resolve("lang/lang.json"), "{\"simplechat.chat.profanity.warn\": \"\"}");
        assertTrue(console("/simpleChatFilter reload").contains("[Server] Configs loaded unsuccessfully!"));

        // Nor does one without its punishment track; a lang file that is no JSON keeps the texts.
        Files.writeString(CONFIG.resolve("config.json"), "{\"Banned Words\": [\"darn\"]}");
        // The unclosed brace makes the lang load fail, so the empty text loaded above stays.
        Files.writeString(CONFIG.resolve("lang/lang.json"), "{");
        String reloaded = console("/simpleChatFilter reload");
        assertTrue(reloaded.contains("[Server] Configs loaded unsuccessfully!"), reloaded);
        assertTrue(reloaded.contains("[Server] Could not Load Lang File"), reloaded);

        // An empty text turns its message off; the word is still masked.
        String swore = console("Jo: heck darn");
        // Only "heck" is masked: neither config that names "darn" loaded, so the list from order 8
        // still holds.
        assertTrue(swore.contains("[Jo] <Jo> #### darn"), swore);
        // No warning, because the warn text is the empty one kept from the first reload in this
        // test.
        assertFalse(swore.contains("language"), swore);
    }

    @Test
    @Order(10)
    void stopSavesTheLockState() throws IOException
    {
        // Order 7 left the chat unlocked, so this locks it.
        console("/simpleChatFilter lockchat");
        Main.stop(server);
        // The file written in order 9 had no lock key, so a true here was written on stop.
        assertTrue(readJson(CONFIG.resolve("config.json")).get("isChatLocked").getAsBoolean());
    }
}

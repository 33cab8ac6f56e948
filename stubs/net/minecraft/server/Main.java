/*
 * Loads the mod as Fabric would, from fabric.mod.json and its mixin configs, then turns console
 * lines into commands, grants and chat. Unlike Fabric, no mixin is woven into bytecode: each
 * @ModifyVariable method is kept with an instance of its class and called by modifyVariable from
 * inside the target method.
 */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.luckperms.api.LuckPermsPlugin;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Stand-in for the dedicated server's main class. It does the host's part and no more: registers
 * the LuckPerms stand-in, loads the mod from fabric.mod.json as Fabric Loader does, starts the
 * server and takes console lines until "stop" or the end of input.
 */
public class Main
{
    private static final Pattern PERMISSION_LINE = Pattern.compile("lp user (\\w+) permission set (\\S+)");
    private static final Pattern CHAT_LINE = Pattern.compile("(\\w+): (.*)");

    /**
     * The loaded mixins' @ModifyVariable methods, each with an instance of its mixin class.
     */
    private static final Map<Method, Object> MODIFY_VARIABLE_METHODS = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception
    {
        MinecraftServer server = start();
        System.out.println("Server started; type console lines, \"stop\" to end");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.equals("stop"))
        {
            handle(server, line);
        }
        stop(server);
    }

    public static MinecraftServer start() throws Exception
    {
        LuckPermsPlugin.register();

        JsonObject mod = readResource("fabric.mod.json");
        // Only main entrypoints run; Fabric Loader on a dedicated server also runs the server
        // entrypoints.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main"))
        {
            ((ModInitializer) newInstance(entrypoint.getAsString())).onInitialize();
        }
        for (JsonElement configName : mod.getAsJsonArray("mixins"))
        {
            JsonObject config = readResource(configName.getAsString());
            for (String side : List.of("mixins", "server"))
            {
                if (config.has(side))
                {
                    for (JsonElement mixin : config.getAsJsonArray(side))
                    {
                        loadMixin(config.get("package").getAsString() + "." + mixin.getAsString());
                    }
                }
            }
        }

        MinecraftServer server = new MinecraftServer();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        return server;
    }

    /**
     * One console line: a command, a player's chat or command, or a LuckPerms grant.
     */
    public static void handle(MinecraftServer server, String line)
    {
        Matcher permission = PERMISSION_LINE.matcher(line);
        Matcher chat = CHAT_LINE.matcher(line);
        if (line.startsWith("/"))
        {
            server.method_3734().method_44252(server.method_3739(), line);
        }
        else if (permission.matches())
        {
            LuckPermsPlugin.grant(permission.group(1), permission.group(2));
            System.out.println("[Server] " + permission.group(1) + " now has " + permission.group(2));
        }
        else if (chat.matches())
        {
            class_3222 player = join(server, chat.group(1));
            String text = chat.group(2);
            if (text.startsWith("/"))
            {
                server.method_3734().method_44252(player.getCommandSource(), text);
            }
            else
            {
                player.getNetworkHandler().method_44155(new class_7471(text, player.method_5667(), Instant.now()));
            }
        }
        else
        {
            System.out.println("[Server] Unknown console line: " + line);
        }
    }

    /**
     * Lets pending async work finish, then stops the server.
     */
    public static void stop(MinecraftServer server)
    {
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    /**
     * Applies, at the head of the target method, each loaded @ModifyVariable(argsOnly) method that
     * names it: it gets the current value and the method's argument and returns the new value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T modifyVariable(String targetMethod, T argument)
    {
        T value = argument;
        for (Map.Entry<Method, Object> entry : MODIFY_VARIABLE_METHODS.entrySet())
        {
            if (Arrays.asList(entry.getKey().getAnnotation(ModifyVariable.class).method()).contains(targetMethod))
            {
                try
                {
                    value = (T) entry.getKey().invoke(entry.getValue(), value, argument);
                }
                catch (IllegalAccessException | InvocationTargetException e)
                {
                    throw new IllegalStateException("Mixin " + entry.getKey() + " failed", e);
                }
            }
        }
        return value;
    }

    private static class_3222 join(MinecraftServer server, String name)
    {
        for (class_3222 player : server.method_3760().method_14571())
        {
            if (player.method_5477().getString().equals(name))
            {
                return player;
            }
        }
        class_3222 player = new class_3222(name, server);
        server.method_3760().method_14571().add(player);
        return player;
    }

    private static void loadMixin(String className) throws Exception
    {
        // Mixin never instantiates a mixin class; here the class needs a no-argument constructor,
        // and its instance receives the calls.
        Object mixin = newInstance(className);
        for (Method method : mixin.getClass().getDeclaredMethods())
        {
            if (method.isAnnotationPresent(ModifyVariable.class))
            {
                method.setAccessible(true);
                MODIFY_VARIABLE_METHODS.put(method, mixin);
            }
        }
    }

    private static Object newInstance(String className) throws Exception
    {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static JsonObject readResource(String name) throws IOException
    {
        try (var reader = new InputStreamReader(Main.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8))
        {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}

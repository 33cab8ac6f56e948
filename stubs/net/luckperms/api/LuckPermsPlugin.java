package net.luckperms.api;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.platform.PlayerAdapter;
import net.luckperms.api.util.Tristate;
import net.minecraft.class_3222;

/**
 * Stand-in for the LuckPerms plugin; the API is the real one. It sits in the API's package because
 * LuckPermsProvider.register is package-private. Through proxies it answers only
 * getPlayerAdapter(..).getUser(player).getCachedData().getPermissionData().checkPermission(node):
 * TRUE for a node granted to that player's name, UNDEFINED otherwise.
 */
public final class LuckPermsPlugin
{
    private static final Map<String, Set<String>> GRANTED_NODES = new ConcurrentHashMap<>();

    public static void register()
    {
        LuckPermsProvider.register(answer(LuckPerms.class, "getPlayerAdapter", adapterArgs ->
                answer(PlayerAdapter.class, "getUser", userArgs -> user(((class_3222) userArgs[0]).method_5477().getString()))));
    }

    /**
     * What the console line "lp user <name> permission set <node>" does.
     */
    public static void grant(String name, String node)
    {
        GRANTED_NODES.computeIfAbsent(name, key -> ConcurrentHashMap.newKeySet()).add(node);
    }

    private static User user(String name)
    {
        return answer(User.class, "getCachedData", dataArgs ->
                answer(CachedDataManager.class, "getPermissionData", permissionArgs ->
                        answer(CachedPermissionData.class, "checkPermission", nodeArgs ->
                                GRANTED_NODES.getOrDefault(name, Set.of()).contains((String) nodeArgs[0]) ? Tristate.TRUE : Tristate.UNDEFINED)));
    }

    /**
     * An instance of the interface whose method of that name answers as given; any other call
     * throws.
     */
    private static <T> T answer(Class<T> type, String method, Function<Object[], Object> answer)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, called, args) -> {
            if (!called.getName().equals(method))
            {
                throw new UnsupportedOperationException(type.getSimpleName() + "." + called.getName() + " is not in the LuckPerms stand-in");
            }
            return answer.apply(args);
        }));
    }
}

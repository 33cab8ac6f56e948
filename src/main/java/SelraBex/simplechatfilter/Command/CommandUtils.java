package SelraBex.simplechatfilter.Command;

import net.luckperms.api.model.user.User;

public class CommandUtils
{
    /**
     * Whether LuckPerms grants the node to the user; an undefined node counts as not granted.
     */
    protected static boolean hasPermission(User user, String permission)
    {
        return user.getCachedData()
                .getPermissionData()
                .checkPermission(permission)
                .asBoolean();
    }
}

package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for Fabric Loader's FabricLoader: only the config folder, "config" under the working
 * folder, made when missing, as on a real server.
 */
public final class FabricLoader
{
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance()
    {
        return INSTANCE;
    }

    public Path getConfigDir()
    {
        try
        {
            return Files.createDirectories(Path.of("config").toAbsolutePath());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}

package net.minecraft;

/**
 * Stand-in for Minecraft's Text (intermediary class_2561): a plain string, without styles.
 */
public interface class_2561
{
    String getString();

    /**
     * Text.of: a literal text.
     */
    static class_2561 method_30163(String string)
    {
        return () -> string;
    }
}

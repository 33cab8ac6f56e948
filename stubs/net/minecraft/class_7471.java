package net.minecraft;

import java.time.Instant;
import java.util.UUID;

/**
 * Stand-in for Minecraft's SignedMessage (intermediary class_7471), without signatures: its
 * components are the text (method_44862), the sender's UUID (method_46292) and the time it was
 * sent (method_44864).
 */
public record class_7471(String method_44862, UUID method_46292, Instant method_44864)
{
    /**
     * SignedMessage.ofUnsigned: a message with the nil sender, sent now.
     */
    public static class_7471 method_45041(String text)
    {
        return new class_7471(text, new UUID(0L, 0L), Instant.now());
    }
}

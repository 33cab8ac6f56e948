/*
 * Filters chat text at the head of method_44155. The class_7471 argument is swapped for one built
 * from the masked text, and the sender gets the profanity warning from LangConfig when anything
 * changed. Banned entries are read from ConfigManager on every message, so changes to the set
 * apply at once.
 */
package SelraBex.simplechatfilter.Mixin;

import SelraBex.simplechatfilter.Config.ConfigManager;
import SelraBex.simplechatfilter.Config.LangConfig;
import SelraBex.simplechatfilter.Simplechatfilter;

import net.kyori.adventure.text.TextComponent;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7471;

import org.apache.commons.lang3.StringUtils;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = class_3244.class, priority = 500)
public class ServerPlayNetworkHandlerMixin {
	@ModifyVariable(method = "method_44155(Lnet/minecraft/class_7471;)V", at = @At(value = "HEAD"), ordinal = 0, argsOnly = true)
	private class_7471 onHandleDecoratedMessage(class_7471 message, class_7471 originalMessage) {
		String playerMessage = message.method_44862();
		String alteredMessage = applyChatFilter(playerMessage);

		// Unchanged text returns the original object, so clean messages pass through as they are
		// and no warning is sent.
		if (alteredMessage.equals(playerMessage))
			return message;

		// Get Player
		class_3222 player = Simplechatfilter.getServer().method_3760().method_14602(message.method_46292());

		// Send Warning Message (if needed)
		TextComponent playerResponse = (TextComponent) LangConfig.getLangString("simplechat.chat.profanity.warn", player.method_5477().getString(),  null);
		if (!playerResponse.content().isEmpty()) {
			player.sendMessage(playerResponse);
		}

		return class_7471.method_45041(alteredMessage);
	}

	@Unique
	private String applyChatFilter(String message) {

		// Splitting on single spaces makes this pass whole-word and case-insensitive. With "darn"
		// banned, "Darn it" becomes "#### it", but "darn!" is left alone.
		String[] words = message.split(" ");

		// Filter By Word
		for (String bannedWord : ConfigManager.getBannedWords()) {
			for (int i = 0; i < words.length; i++) {
				String word = words[i];

				if (word.equalsIgnoreCase(bannedWord)) {
					words[i] = "#".repeat(word.length());
				}
			}
		}
		message = String.join(" ", words);

		// Filter By Phrase
		for (String bannedWord : ConfigManager.getBannedWords()) {
			// Only multi-word entries are matched here, as substrings, and the mask covers the
			// whole phrase. With "bad word" banned, "a Bad Word here" gives "a ######## here".
			if (bannedWord.split(" ").length > 1 && StringUtils.containsIgnoreCase(message, bannedWord)) {
				message = StringUtils.replaceIgnoreCase(message, bannedWord, "#".repeat(bannedWord.length()));
			}
		}

		return message;
	}
}

package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

/** Stand-in for Vault's Economy: the has, withdrawPlayer and depositPlayer forms that the plugins call. */
public interface Economy {
	boolean has(String playerName, double amount);

	void withdrawPlayer(String playerName, double amount);

	void depositPlayer(String playerName, double amount);

	default boolean has(Player player, double amount) {
		return has(player.getName(), amount);
	}

	default void withdrawPlayer(Player player, double amount) {
		withdrawPlayer(player.getName(), amount);
	}

	default void depositPlayer(Player player, double amount) {
		depositPlayer(player.getName(), amount);
	}
}

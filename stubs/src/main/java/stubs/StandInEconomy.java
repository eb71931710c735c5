package stubs;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

/** Stand-in for the economy plugin that Vault hands on: a balance per player name, each change printed. */
public class StandInEconomy implements Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	private double balance(String playerName) {
		return balances.containsKey(playerName) ? balances.get(playerName) : 0;
	}

	public boolean has(String playerName, double amount) {
		return balance(playerName) >= amount;
	}

	public void withdrawPlayer(String playerName, double amount) {
		depositPlayer(playerName, -amount);
	}

	public void depositPlayer(String playerName, double amount) {
		balances.put(playerName, balance(playerName) + amount);
		System.out.println(playerName + ": balance " + balances.get(playerName));
	}
}

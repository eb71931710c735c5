package mkremins.fanciful;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/** Stand-in for fanciful's FancyMessage: builds a JSON chat message of coloured, clickable parts. */
@SuppressWarnings("unchecked")
public class FancyMessage {
	private final JSONArray parts = new JSONArray();

	public FancyMessage(String text) {
		then(text);
	}

	private JSONObject last() {
		return (JSONObject) parts.get(parts.size() - 1);
	}

	public FancyMessage then(String text) {
		JSONObject part = new JSONObject();
		part.put("text", text);
		parts.add(part);
		return this;
	}

	public FancyMessage color(ChatColor color) {
		last().put("color", color.name().toLowerCase());
		return this;
	}

	public FancyMessage style(ChatColor... styles) {
		for (ChatColor style : styles) {
			last().put(style == ChatColor.UNDERLINE ? "underlined" : style.name().toLowerCase(), true);
		}
		return this;
	}

	public FancyMessage command(String command) {
		JSONObject click = new JSONObject();
		click.put("action", "run_command");
		click.put("value", command);
		last().put("clickEvent", click);
		return this;
	}

	public void send(Player player) {
		JSONObject message = new JSONObject();
		message.put("text", "");
		message.put("extra", parts);
		// The JSON goes out as ordinary chat text, so players print it raw; fanciful sends it as a
		// JSON chat message.
		player.sendMessage(message.toJSONString());
	}
}

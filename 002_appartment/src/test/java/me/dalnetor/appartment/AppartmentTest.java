/*
 * Each test drives a fresh server, built over its own temporary folder, with console lines and
 * checks what players print, in the same way as the Aappartments tests. Here owner also joins B
 * and ends with A inside apartment 1, so most tests start with a guest-to-be online and the owner
 * already hidden. The buy sign sits on a wall sign, and the invite is expected as a clickable JSON
 * chat message.
 */
package me.dalnetor.appartment;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What Appartment does, typed into the stand-in server that loads the plugin from its classes folder. */
public class AppartmentTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private JavaPlugin plugin;

	@Before
	public void start() throws Exception {
		// Autoflush is on, so each println reaches out before run reads it back.
		System.setOut(new PrintStream(out, true));
		server = new Server(dir.getRoot());
		// The plugin is read from target/classes, so it must be compiled first.
		plugin = server.load(new File("target/classes"));
	}

	private String run(String... lines) {
		// Resetting first keeps only these lines' output in the returned text.
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return out.toString();
	}

	private static void see(String output, String... lines) {
		for (String line : lines) {
			assertThat(output, containsString(line));
		}
	}

	private String config() throws Exception {
		// Reads the saved file itself rather than the in-memory config, so these checks cover what
		// was written to disk.
		return new String(Files.readAllBytes(new File(dir.getRoot(), "plugins/Appartment/config.yml").toPath()));
	}

	/** A buys apartment 1 (inside 10 70 10, leave point 5 64 5) on a wall sign, then enters at the bedrock door. */
	private String owner() {
		// The WALL_SIGN block is placed before the sign line, so the console keeps it instead of
		// making a standing sign post; 100 minus the price of 60 leaves 40.
		return run("join A", "perm A App.create", "perm A app.createsign", "money A 100", "A move 10 70 10", "A /crapp setapp 1",
				"A move 5 64 5", "A /crapp setl 1", "block 1 64 1 WALL_SIGN", "A sign 1 64 1 [Aappartment]|buy|1|60", "A click 1 64 1",
				"block 0 62 0 BEDROCK", "join B", "A move 0 64 0");
	}

	@Test
	public void startSavesDefaultsAndStopMovesOwnersOut() throws Exception {
		owner();
		// The apartment's door entry is expected in the saved file as a typed Vector, four spaces
		// deep.
		see(config(), "appdoor:\n    ==: Vector\n");
		out.reset();
		server.stop();
		// After stop, the owner is expected back at the leave point and visible to B again.
		see(out.toString(), "A: teleported to 5.0 64.0 5.0", "B: can see A");
	}

	@Test
	public void firstJoinSavesHouseIdZero() throws Exception {
		run("join B");
		// The new player's houseid 0 is expected under the player's UUID at the top level.
		see(config(), Bukkit.getPlayer("B").getUniqueId() + ":\n  houseid: 0");
	}

	@Test
	public void crappSetsLocationAndLeavePointOnlyWithPermission() {
		owner();
		assertEquals(10, plugin.getConfig().getVector("appartments.1.location").getBlockZ());
		assertEquals(64, plugin.getConfig().getVector("appartments.1.ll").getBlockY());
		// B has no App.create, so the plugin.yml usage text comes back with <command> replaced by
		// crapp.
		see(run("B /crapp setl 2"), "B: /crapp setapp|setl ID");
	}

	@Test
	public void signsAreColouredOnlyWithPermission() {
		owner();
		// GREEN prints as the section sign followed by 'a'; A has app.createsign, so the first
		// line is recoloured.
		assertEquals(ChatColor.GREEN + "[Aappartment]", Bukkit.getPlayer("A").getWorld().getBlockAt(1, 64, 1).getLine(0));
		// Only typing the sign already gives the refusal, before any click.
		see(run("B sign 3 64 3 [Aappartment]|sell|10"), "B: You dont have permission");
	}

	@Test
	public void buySignWithdrawsThePriceByName() {
		// 100 minus 60 leaves the 40.0 balance.
		see(owner(), "A: balance 40.0", "A: You just purchased a propperty!!");
		// B's 10 is less than the price of 60.
		see(run("money B 10", "B click 1 64 1"), "B: insufficient funds!");
	}

	@Test
	public void ownerEntersAtTheDoorHidden() {
		see(owner(), "A: teleported to 10.0 70.0 10.0", "B: can't see A");
		// B owns no apartment, so the door only gives a message.
		see(run("B move 0 64 0"), "B: You dont have a appartment");
	}

	@Test
	public void ownerLeavesByIronDoorOrQuit() {
		owner();
		// A click on any iron door takes the owner out to 5 64 5.
		see(run("block 9 9 9 IRON_DOOR_BLOCK", "A click 9 9 9"), "A: teleported to 5.0 64.0 5.0", "B: can see A");
		// A goes back in through the door and then quits from inside.
		see(run("A move 0 64 0", "quit A"), "A: teleported to 5.0 64.0 5.0", "A: Leaving Appartment");
	}

	@Test
	public void blocksCannotBeBrokenOrPlacedInside() {
		owner();
		// Owner and invited guest are both refused, each with a message of its own.
		see(run("A /appinvite B", "B /appinvite A", "A break 1 1 1", "A place 2 2 2 STONE", "B break 1 1 1", "B place 2 2 2 STONE"),
				"A: You cant break your", "A: You cant place blocks in your", "B: You cant break someone's", "B: You cant place blocks in someone's");
	}

	@Test
	public void invitedPlayerGetsAClickableMessageAndVisits() {
		owner();
		// With no invite pending, B's command counts as B inviting A, which is refused because B
		// is not inside.
		see(run("B /appinvite A"), "B: You are not in your appartment!");
		// json-simple writes '/' as '\/', so the click command shows in the expected JSON as
		// \/appinvite A.
		see(run("A /appinvite B"), "A: You have send a invite!", "\"action\":\"run_command\"", "\"value\":\"\\/appinvite A\"");
		// Now the same command accepts and moves B to the host's inside point.
		see(run("B /appinvite A"), "B: joining A's appartment!", "B: teleported to 10.0 70.0 10.0");
		see(run("block 9 9 9 IRON_DOOR_BLOCK", "B click 9 9 9"), "B: teleported to 5.0 64.0 5.0", "B: Leaving Appartment");
	}

	@Test
	public void sellSignMovesOutAndPays() {
		owner();
		run("A /appinvite B", "B /appinvite A");
		// The sale price of 30 brings 40 up to 70, and the guest is moved out as well.
		see(run("A sign 2 64 2 [Aappartment]|sell|30", "A click 2 64 2"), "A: teleported to 5.0 64.0 5.0", "A: balance 70.0", "A: You just selled",
				"B: teleported to 5.0 64.0 5.0");
		// After the sale, A owns nothing, so the sign refuses again.
		see(run("A click 2 64 2"), "A: You dont have a propperty");
	}

	@Test
	public void joinappHidesThoseInsideFromTheJoiner() {
		owner();
		run("join H");
		((main) plugin).joinapp(Bukkit.getPlayer("B"), Bukkit.getPlayer("H"));
		see(out.toString(), "B: can't see A", "H: can see B");
		see(run("H place 1 1 1 STONE"), "H: You cant place blocks in someone's");
	}
}

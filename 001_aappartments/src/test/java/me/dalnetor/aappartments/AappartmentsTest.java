/*
 * Each test drives a fresh server, built over its own temporary folder, with console lines and
 * checks what players print. start sends System.out into the buffer out and loads the plugin. run
 * clears that buffer, feeds its lines in order and returns only their output, and see searches
 * that output for each expected piece. Most tests begin with owner and enter, which leave player A
 * owning apartment 1, with 40 money left, and standing inside it. A restart is server.stop
 * followed by start, which builds a new Server over the same folder, so config.yml carries over
 * but placed blocks and online players do not.
 */
package me.dalnetor.aappartments;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.sun.net.httpserver.HttpServer;

import stubs.UpdateServer;

/** What Aappartments does, typed into the stand-in server that loads the plugin from its classes folder. */
public class AappartmentsTest {
	/**
	 * The folder is new and empty for each test, so config.yml and plugins/update never carry over
	 * from one test to the next.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private JavaPlugin plugin;

	@Before
	public void start() throws Exception {
		// Autoflush is on, so each println from players and the server reaches out at once, before
		// run reads it back.
		System.setOut(new PrintStream(out, true));
		// The constructor makes this instance the one Bukkit's static methods use, so a second
		// call to start moves Bukkit.getPlayer over to the new server.
		server = new Server(dir.getRoot());
		// The plugin is read from target/classes, so it has to be compiled before these tests run.
		plugin = server.load(new File("target/classes"));
	}

	private String run(String... lines) {
		// Resetting first means the returned text holds only these lines' output; tests that later
		// read out.toString() directly see everything printed since the last reset.
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return out.toString();
	}

	private static void see(String output, String... lines) {
		for (String line : lines) {
			// Only containment is checked, so order, extra output and repeats of a line do not
			// matter.
			assertThat(output, containsString(line));
		}
	}

	private File config() {
		return new File(dir.getRoot(), "plugins/Aappartments/config.yml");
	}

	/** A buys apartment 1 (inside 10 70 10, leave point 5 64 5) on a standing sign; the door is bedrock. */
	private String owner() {
		// Money 100 and the sign's price 60 leave A with 40. The last field of the sign line
		// splits on '|' into the four sign lines [Aappartment], buy, 1 and 60, and the bedrock
		// goes two blocks below the point 0 64 0 that enter walks to.
		return run("join A", "perm A App.create", "perm A app.createsign", "money A 100", "A move 10 70 10", "A /crapp setapp 1",
				"A move 5 64 5", "A /crapp setl 1", "A sign 1 64 1 [Aappartment]|buy|1|60", "A click 1 64 1", "block 0 62 0 BEDROCK");
	}

	private String enter() {
		// The tests expect this move onto the bedrock door to teleport an owner to the inside
		// point 10 70 10.
		return run("A move 0 64 0");
	}

	@Test
	public void startSavesDefaultsAndStopMovesEveryoneOut() throws Exception {
		owner();
		enter();
		run("join B", "A /appinvite B", "B /appinvite A");
		// The saved file already holds a Vector entry, written with the '==: Vector' type key and
		// indented four spaces, two levels below the top.
		see(new String(Files.readAllBytes(config().toPath())), "appdoor:\n    ==: Vector\n");
		out.reset();
		// Stopping runs the plugin's onDisable; the expected lines say that owner and guest both
		// go back to the leave point and can see each other again.
		server.stop();
		see(out.toString(), "A: teleported to 5.0 64.0 5.0", "B: teleported to 5.0 64.0 5.0", "B: can see A", "A: can see B");
	}

	@Test
	public void firstJoinSavesHouseIdZero() throws Exception {
		run("join B");
		// The expected text places the new player's section, holding houseid 0, at the top level
		// under the player's UUID.
		see(new String(Files.readAllBytes(config().toPath())), Bukkit.getPlayer("B").getUniqueId() + ":\n  houseid: 0");
	}

	@Test
	public void crappSetsLocationLeavePointAndTierOnlyWithPermission() {
		owner();
		// Sets tier 2 for apartment 1, which the third assertion below reads back.
		run("A /crapp settier 1 2");
		assertEquals(70, plugin.getConfig().getVector("appartments.1.location").getBlockY());
		assertEquals(5, plugin.getConfig().getVector("appartments.1.ll").getBlockX());
		assertEquals(2, plugin.getConfig().getInt("appartments.1.tier"));
		// B has no App.create, so the command returns false and the server prints the plugin.yml
		// usage with <command> replaced by crapp.
		see(run("join B", "B /crapp setapp 2"), "B: /crapp setapp|setl ID");
		// contains also looks at the jar's defaults, so this passes only if neither the file nor
		// the defaults hold apartment 2.
		assertFalse(plugin.getConfig().contains("appartments.2"));
	}

	@Test
	public void signsAreColouredOnlyWithPermission() {
		owner();
		// BLUE prints as the section sign followed by '9', so this expects the second sign line
		// recoloured because A has app.createsign.
		assertEquals(ChatColor.BLUE + "buy", Bukkit.getPlayer("A").getWorld().getBlockAt(1, 64, 1).getLine(1));
		see(run("join B", "money B 100", "B sign 3 64 3 [Aappartment]|buy|1|10", "B click 3 64 3"), "B: You dont have permission");
		// out still holds what the line above printed, since no run has reset it since; B's click
		// must not lead to a purchase.
		assertThat(out.toString(), not(containsString("purchased")));
	}

	@Test
	public void buySignWithdrawsThePrice() {
		// 100 minus the price of 60 gives the 40.0 balance.
		see(owner(), "A: balance 40.0", "A: You just purchased a propperty!!");
		// B's 10 is less than the price of 60.
		see(run("join B", "money B 10", "B click 1 64 1"), "B: insufficient funds!");
	}

	@Test
	public void ownerEntersAtTheDoorHiddenAndBlinded() {
		owner();
		run("join B");
		// Besides the teleport, the expected lines say the owner is hidden from other players and
		// gets two effects on entering.
		see(enter(), "A: teleported to 10.0 70.0 10.0", "B: can't see A", "A: gets effect BLINDNESS", "A: gets effect SLOW");
		// B owns nothing, so the same door gives only a message.
		see(run("B move 0 64 0"), "B: You dont have a appartment");
	}

	@Test
	public void ownerLeavesByIronDoorOrQuit() {
		owner();
		enter();
		// The iron door's position is unrelated to the apartment points; a click on any iron door
		// is expected to take A back out to 5 64 5.
		see(run("join B", "block 9 9 9 IRON_DOOR_BLOCK", "A click 9 9 9"), "A: teleported to 5.0 64.0 5.0", "B: can see A");
		enter();
		// Quitting while inside also moves A to the leave point before the player is removed.
		see(run("quit A"), "A: teleported to 5.0 64.0 5.0", "A: Leaving Appartment");
	}

	@Test
	public void blocksCannotBeBrokenOrPlacedInside() {
		owner();
		enter();
		// Owner and invited guest are both refused, each with a message of its own.
		see(run("join B", "A /appinvite B", "B /appinvite A", "A break 1 1 1", "A place 2 2 2 STONE", "B break 1 1 1", "B place 2 2 2 STONE"),
				"A: You cant break your", "A: You cant place blocks in your", "B: You cant break someone's", "B: You cant place blocks in someone's");
	}

	@Test
	public void invitedPlayerVisitsAndLeavesThroughTheHostsLeavePoint() {
		owner();
		// An invite is refused while the host is outside the apartment.
		see(run("join B", "A /appinvite B"), "A: You are not in your appartment!");
		enter();
		// The host's /appinvite B sends the invite, and the guest's /appinvite A accepts it and
		// moves B to the host's inside point.
		see(run("A /appinvite B", "B /appinvite A"), "A: You have send a invite!", "B: joining A's appartment!", "B: teleported to 10.0 70.0 10.0");
		// The guest leaves through an iron door to the host's leave point, 5 64 5, not to a point
		// of its own.
		see(run("block 9 9 9 IRON_DOOR_BLOCK", "B click 9 9 9"), "B: teleported to 5.0 64.0 5.0", "B: Leaving Appartment");
	}

	@Test
	public void brewingStandGivesEffectsAndTripwireHookClearsThem() {
		owner();
		enter();
		// Without sneaking, clicking the brewing stand only prints a hint.
		see(run("block 6 6 6 BREWING_STAND", "block 4 4 4 CHEST", "A click 6 6 6"), "A: Sneak + Click me");
		// The chest is clicked twice so that the item bank is open when the sneaking click on the
		// stand closes it.
		String hit = run("A click 4 4 4", "A click 4 4 4", "A sneak true", "A click 6 6 6");
		see(hit, "A: closes item-bank");
		for (String effect : "SLOW CONFUSION SATURATION REGENERATION WATER_BREATHING NIGHT_VISION".split(" ")) {
			see(hit, "A: gets effect " + effect + " for 2400");
		}
		// The tripwire hook removes effects from the stand and the blindness given on entering.
		see(run("block 7 7 7 TRIPWIRE_HOOK", "A click 7 7 7"), "A: loses effect BLINDNESS", "A: loses effect NIGHT_VISION");
	}

	@Test
	public void itemBankKeepsItemsAlsoAfterARestart() throws Exception {
		owner();
		enter();
		// The first click on a chest prints nothing at all, so the item bank opens only on the
		// second click.
		assertEquals("", run("block 4 4 4 CHEST", "A click 4 4 4"));
		see(run("A click 4 4 4", "A put 3 DIAMOND 5", "A close"), "A: opens item-bank", "A: hears CHEST_OPEN", "A: hears CHEST_CLOSE");
		// The item-bank sign shows the contents, with slot 3 holding 5 DIAMOND.
		see(run("A sign 2 64 2 [Aappartment]|itembank", "A click 2 64 2"), "A: opens item-bank | 3: 5 DIAMOND");
		// Items added after rejoining, through the sign, are expected to land in the same bank.
		see(run("quit A", "join A", "A click 2 64 2", "A put 4 STONE 1", "A close"), "A: hears CHEST_CLOSE");
		// The new server has a fresh world, so the bedrock and the chest are placed again; only
		// config.yml keeps the bank.
		server.stop();
		start();
		see(run("join A", "block 0 62 0 BEDROCK", "block 4 4 4 CHEST", "A move 0 64 0", "A click 4 4 4"), "A: opens item-bank | 3: 5 DIAMOND | 4: 1 STONE");
	}

	@Test
	public void sellSignMovesOutAndPays() {
		owner();
		enter();
		run("join B", "A /appinvite B", "B /appinvite A");
		// The sale price of 30 brings A's 40 up to 70, and the guest is also moved out.
		see(run("A sign 2 64 2 [Aappartment]|sell|30", "A click 2 64 2"), "A: teleported to 5.0 64.0 5.0", "A: balance 70.0", "A: You just selled",
				"B: teleported to 5.0 64.0 5.0");
		// After the sale, A owns nothing, so the same sign refuses a second sale.
		see(run("A click 2 64 2"), "A: You dont have a propperty");
	}

	private String update(String title, File served) throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress for the
		// config line.
		HttpServer http = UpdateServer.start(0, title, served);
		server.stop();
		// Written after stop and before start, so the restarted plugin reads autoupdate and the
		// local updatehost.
		Files.write(config().toPath(), ("Settings:\n  autoupdate: true\n  updatehost: http://127.0.0.1:" + http.getAddress().getPort()).getBytes());
		out.reset();
		start();
		// The Updater works on its own thread, so this polls at most 100 times 50 ms, about 5
		// seconds, for a line carrying the plugin's name.
		for (int i = 0; i < 100 && !out.toString().contains("[Aappartments]"); i++) {
			Thread.sleep(50);
		}
		// Stops at once, with no delay for exchanges still running.
		http.stop(0);
		return out.toString();
	}

	@Test
	public void autoUpdateDownloadsOnlyANewerVersion() throws Exception {
		// The download is expected under plugins/update with the name classes, the last part of
		// target/classes, which the plugin was loaded from.
		File served = dir.newFile("served.jar"), update = new File(dir.getRoot(), "plugins/update/classes");
		Files.write(served.toPath(), "new build".getBytes());
		// newer compares the served version with the plugin's own, so this test holds only while
		// that version is at least 1.0 and below 1.1.
		see(update("Aappartments v1.0", served), "Up to date");
		assertFalse(update.exists());
		see(update("Aappartments v1.1", served), "Downloaded");
		// The downloaded file must match the served bytes exactly.
		assertEquals("new build", new String(Files.readAllBytes(update.toPath())));
	}

	@Test
	public void joinappHidesThoseInsideFromTheJoiner() {
		owner();
		enter();
		run("join J", "join H");
		((main) plugin).joinapp(Bukkit.getPlayer("J"), Bukkit.getPlayer("H"));
		see(out.toString(), "J: can't see A", "H: can see J");
		see(run("H break 1 1 1"), "H: You cant break someone's");
	}
}

/*
 * Runs each command of the plug-in end to end. A test starts the server, types console lines such
 * as join, perm, money, move, click and tick, and checks the printed text; after a stop it also
 * checks config.yml, warps.yml or worlds.yml. Players join at world 0 64 0, so the move lines and
 * the default 0.1 per block set the costs: 50 blocks cost 5.00 coins.
 */
package de.zalrarel.superluminal;

import org.junit.Test;

/** One test for each job of the plug-in, typed on the stand-in server's console. */
public class JobsTest extends ServerTest {
	/**
	 * Printed when the main warp menu opens; the output is cut at it to check only what follows.
	 */
	private static final String WARPS = "opens \"§b§lWarps §r§o§f- Superluminal\"";

	@Test
	public void enableWritesTheConfigAndARestartKeepsWarpsBackTargetsAndRequests() throws Throwable {
		assertHas(start(), "Connected successfully to Vault!", "Fueled up and ready to go!");
		// ann warps from 10 64 0 to home at the spawn, and bob sends ann a meet request that is
		// answered only after the restart.
		run("join ann op", "join bob", "perm bob superluminal.meet", "ann /setwarp home", "move ann world 10 64 0",
				"ann /warp", "ann click 0", "bob /meet", "bob click 0");
		assertHas(run("stop"), "Superluminal engine powered down");
		assertHas(read("config.yml"), "# You can find a description of all options here", "costPerBlock: 0.1",
				"meetPlayerCost: '%'", "meetRequestTimeout: 120", "pageScrollItem: arrow");

		// The second start reuses the folder, so everything the stop saved is loaded again.
		start();
		String out = run("join ann op", "join bob", "perm bob superluminal.nocost", "ann /back", "ann /warp",
				"ann /meet yes bob");
		// bob, now holding nocost, lands where ann stands after ann's /back returned to 10 64 0.
		assertHas(out, "[ann] teleports from world 0.0 64.0 0.0 to world 10.0 64.0 0.0", "\"§bhome\"",
				"[bob] teleports from world 0.0 64.0 0.0 to world 10.0 64.0 0.0", "bob arrived now!");
	}

	@Test
	public void enableWithoutVaultSaysThatWarpsAreFree() throws Throwable {
		assertHas(start("--no-vault"), "Unable to locate Vault, all warps will be for free!");
	}

	@Test
	public void setwarpTakesTheDefaultOrTheHandItemAndRefusesATakenName() throws Throwable {
		// Written before start, so the plug-in reads these options.
		write("config.yml", "setHandItemWithWarp: true\ndefaultWarpItem: compass\n");
		start();
		// plain gets the default compass, while held gets the held diamond with damage 3 and a
		// lowercased name. The main menu shows group grp in slot 0 and plain, 5 blocks from ann,
		// in slot 1; click 0 opens grp, which lists held.
		String out = run("join ann op", "ann /setwarp plain", "hand ann diamond 3", "move ann world 0 64 5",
				"ann /setwarp Held grp", "ann /setwarp plain", "ann /warp", "ann click 0");
		assertHas(out, "Created new Warp!", "There already exists a warp with that name!",
				"1: COMPASS:0 x1 \"§bplain\" [Distance: 5 blocks]", "0: DIAMOND:3 x1 \"§bheld\" [Distance: 0 blocks]");
		assertHas(run("ann /setwarp"), "/setwarp <name> [group]");
	}

	@Test
	public void warpMenuShowsGroupsThenSortedWarpsChargesChecksAccessAndNavigatesGroups() throws Throwable {
		start();
		// All warps sit at the spawn, 50 blocks from bob at 30 64 40. alpha costs a flat 5, and
		// zed costs % per block and needs vip.
		run("join ann op", "ann /setwarp zed", "ann /setwarp alpha", "ann /setwarp inner grp", "ann /editwarp alpha cost 5",
				"ann /editwarp zed cost %", "ann /editwarp zed perm vip", "join bob", "perm bob superluminal.warp",
				"money bob 100", "move bob world 30 64 40");
		String out = run("bob /warp", "bob click 1");
		// The group comes first, then the warps by name; zed stays hidden until bob gets
		// superluminal.warps.vip.
		assertHas(out, "0: ENCHANTED_BOOK:0 x1 \"§9§lgrp\"\n",
				"1: ENDER_PEARL:0 x1 \"§balpha\" [Distance: 50 blocks, Cost: 5.00 coins]",
				"[bob] pays 5.00 coins, balance 95.00 coins", "[bob] teleports from world 30.0 64.0 40.0 to world 0.0 64.0 0.0");
		assertLacks(out, "zed");

		// bob is moved back because the first click took him to the spawn; zed's 50 blocks × 0.1
		// also cost 5.00.
		out = run("perm bob superluminal.warps.vip", "move bob world 30 64 40", "bob /warp", "bob click 2");
		assertHas(out, "2: ENDER_PEARL:0 x1 \"§bzed\" [Distance: 50 blocks, Cost: 5.00 coins]",
				"[bob] pays 5.00 coins, balance 90.00 coins");

		// Slot 0 opens group grp, and its close item in slot 6 reopens the main warp menu.
		out = run("bob /warp", "bob click 0", "bob click 6");
		assertHas(out, "opens \"§9§lgrp §r§o§b- Superluminal\", 9 slots", "0: ENDER_PEARL:0 x1 \"§binner\"",
				"6: BARRIER:0 x1 \"§7§oclose\"");
		assertHas(out.substring(out.indexOf("§7§oclose")), WARPS);

		// cid was given no money, so alpha's 5.00 cannot be paid and no teleport follows.
		out = run("perm ann superluminal.nocost", "join cid", "perm cid superluminal.warp", "cid /warp", "cid click 1");
		assertHas(out, "[cid] §4Failed to pay the warp fee! (Insufficient funds)");
		assertLacks(out, "[cid] teleports");
	}

	@Test
	public void editwarpChangesNameGroupPositionItemPermissionAndCost() throws Throwable {
		start();
		// The failed item change and the edit of the unknown warp x change nothing, so warps.yml
		// still shows diamond 2; the cost is saved as the string '3'.
		String out = run("join ann op", "ann /setwarp a", "ann /editwarp a name b", "ann /editwarp b group g",
				"move ann world 5 64 0", "ann /editwarp b pos", "ann /editwarp b item diamond 2", "ann /editwarp b perm vip",
				"ann /editwarp b cost 3", "ann /editwarp b item nothing", "ann /editwarp x name y", "stop");
		assertHas(out, "Changed warp name!", "Added warp to new group!", "The warp will now target your location!",
				"Updated the item of the warp b!", "Updated permission for §bb§a!", "The warp b will cost now 3.00 coins",
				"Invalid item type!", "I do not remember this warp...", "/editwarp <warp> name|group|pos|item|perm|cost");
		assertHas(read("warps.yml"), "b:\n  cost: '3'\n  permission: vip\n  group: g\n  item:\n    type: DIAMOND\n    damage: 2\n"
				+ "  location:\n    world: world\n    x: 5.0\n");
	}

	@Test
	public void delwarpDeletesAWarpAndItsEmptiedGroup() throws Throwable {
		start();
		// Group g vanishes only when its last warp, b, goes. A third delete finds nothing, and
		// /editwgroup then has no group to complete.
		String out = run("join ann op", "ann /setwarp a g", "ann /setwarp b g", "ann /delwarp a", "ann /delwarp b",
				"ann /delwarp b", "ann tab /editwgroup ");
		assertHas(out, "Deleted warp a!", "Deleted warp b!", "The group g vanished, it is empty!", "No need to delete this warp!",
				"[ann] tab: \n");
		assertLacks(out.substring(0, out.indexOf("Deleted warp b!")), "vanished");
	}

	@Test
	public void editwgroupRenamesPricesGuardsAndDressesAllWarpsOfTheGroup() throws Throwable {
		start();
		// After the rename, g is unknown. The bare perm line leaves vip in place, as warps.yml
		// shows.
		String out = run("join ann op", "ann /setwarp a g", "ann /setwarp b g", "ann /setwarp c", "ann /editwgroup g name h",
				"ann /editwgroup h cost 2", "ann /editwgroup h perm vip", "ann /editwgroup h item compass",
				"ann /editwgroup h perm", "ann /editwgroup g cost 1", "stop");
		assertHas(out, "Renamed group!", "All warps in the group h will now cost 2.00 coins",
				"Updated permissions for group §bh§a!", "Updated warp items!", "§bvip", "This warp group does not exist!");
		String warps = read("warps.yml");
		for (String name : new String[] { "a", "b" })
			assertHas(warps, name + ":\n  cost: '2'\n  permission: vip\n  group: h\n  item:\n    type: COMPASS\n");
		// c, outside the group, keeps its empty fields and the default ender pearl.
		assertHas(warps, "c:\n  cost: ''\n  permission: ''\n  group: ''\n  item:\n    type: ENDER_PEARL\n");
	}

	@Test
	public void delwgroupLeavesTheWarpsStrayingOrDeletesThem() throws Throwable {
		start();
		// delwgroup g keeps a as an ungrouped warp, while delwarps also deletes b, so the last
		// menu shows neither b nor a group.
		String out = run("join ann op", "ann /setwarp a g", "ann /setwarp b k", "ann /delwgroup g", "ann /delwgroup k delwarps",
				"ann /delwgroup k", "ann /warp");
		assertHas(out, "Removed the group g, warps are straying around.", "Removed the group k with all its warps!",
				"This group does not exist!", "0: ENDER_PEARL:0 x1 \"§ba\"");
		assertLacks(out.substring(out.indexOf(WARPS)), "§bb\"", "ENCHANTED_BOOK");
	}

	@Test
	public void worldsAreAddedRenamedDressedAndRemovedThroughMultiverse() throws Throwable {
		start();
		// home is added in world and renamed base. In world_nether, editing fails until hell is
		// added; the bare delworld removes the current world, and base is then removed by name,
		// which leaves worlds.yml an empty map.
		String out = run("join ann op", "ann /addworld home", "ann /addworld again", "ann /editworld name base",
				"ann /editworld item diamond 4", "move ann world_nether 0 64 0", "ann /editworld name x", "ann /addworld hell",
				"ann /delworld", "ann /delworld", "ann /delworld base", "ann /editworld size", "stop");
		assertHas(out, "Saved the current world as home", "This world is already known to superluminal as home!",
				"This world will now be labeled base", "Updated the item of this world!",
				"Your current world is not known to superluminal! Try /addworld", "Saved the current world as hell",
				"Removed this world from superluminal!", "Your current world was not listed in superluminal!",
				"The world base will no longer appear in superluminal", "The fist parameter must be",
				"/editworld name <name> | item [material [damage]]");
		assertHas(read("worlds.yml"), "{}");
	}

	@Test
	public void worldCommandsWithoutMultiverseAreRefused() throws Throwable {
		start("--no-multiverse");
		assertHas(run("join ann op", "ann /addworld", "ann /editworld name x", "ann /delworld"),
				"This function requires Multiverse!", "I could not locate Multiverse!",
				"You need MultiverseCore to use this command without parameter!", "/delworld [name]");
	}

	@Test
	public void worldMenuShowsAccessibleWorldsWithCostAndTravelsByMultiverse() throws Throwable {
		// The lower-case type still loads as STONE with damage 1, since the world loader matches
		// the material name; home has neither cost nor item.
		write("worlds.yml", "home:\n  mvWorldName: world\nhell:\n  mvWorldName: world_nether\n  cost: 7\n"
				+ "  item:\n    type: stone\n    damage: 1\n");
		start();
		// bob may enter only world_nether, so home is hidden and the click sends him to
		// world_nether's spawn.
		String out = run("join bob", "perm bob superluminal.worlds", "perm bob multiverse.access.world_nether", "bob /world",
				"bob click 0");
		assertHas(out, "0: STONE:1 x1 \"§ahell\" [7.00 coins]", "[bob] teleports from world 0.0 64.0 0.0 to world_nether 0.0 64.0 0.0");
		assertLacks(out, "§ahome");
	}

	@Test
	public void meetMenuSendsCancelsAndTimesOutRequests() throws Throwable {
		start();
		// bob stands 10 blocks away, so the meet costs 10 × 0.1 = 1.00.
		run("join ann", "join bob", "perm ann superluminal.meet", "perm bob superluminal.meet", "move bob world 0 64 10");
		// The timeout of 120 seconds is 2400 ticks at 20 ticks a second, so after 2399 ticks the
		// request is still open and the next tick ends it.
		String out = run("ann /meet", "ann click 0", "tick 2399");
		assertHas(out, "0: SKULL_ITEM:3 x1 \"§6bob\" [distance: 10 blocks, cost: 1.00 coins]\n",
				"[bob] tellraw [{\"text\":\"May \"", "\"value\":\"/meet yes ann\"", "\"value\":\"/meet no ann\"",
				"[ann] §abob recieved a meet request!");
		assertLacks(out, "didn't answered");
		assertHas(run("tick"), "[ann] §4bob didn't answered your meet request!");
		assertHas(run("bob /meet yes ann"), "ann does no request to meet you!");

		// The second menu marks bob as already asked, and clicking him again withdraws the
		// request.
		out = run("ann /meet", "ann click 0", "ann /meet", "ann click 0");
		assertHas(out, "0: SKULL_ITEM:3 x1 \"§6bob\" [distance: 10 blocks, cost: 1.00 coins, §arequest sent]",
				"[bob] §aann wants no longer to meet you.", "[ann] §aYou canceled your request to bob!");
	}

	@Test
	public void meetAnswersAcceptWithPaymentOrDecline() throws Throwable {
		start();
		// bob stands 20 blocks away, so the meet costs 2.00 of ann's 5 coins.
		run("join ann", "join bob", "perm ann superluminal.meet", "perm bob superluminal.meet", "money ann 5",
				"move bob world 0 64 20", "ann /meet", "ann click 0");
		// The upper-case name still finds ann.
		String out = run("bob /meet yes ANN");
		assertHas(out, "[ann] pays 2.00 coins, balance 3.00 coins", "[ann] §aThe teleport withdrew 2.00 coins!",
				"[ann] teleports from world 0.0 64.0 0.0 to world 0.0 64.0 20.0", "[bob] §aann arrived now!");
		out = run("move ann world 0 64 0", "ann /meet", "ann click 0", "bob /meet no ann", "bob /meet yes ann");
		assertHas(out, "[ann] §4bob declined your request!", "[bob] §aann will not teleport to you.",
				"ann does no request to meet you!");
		assertHas(run("bob /meet yes nobody"), "The Player nobody couldn't be found on the server!");
	}

	@Test
	public void backReturnsThroughThePayMenuOnceAndAfterDeathForFree() throws Throwable {
		start();
		// far lies 100 blocks from the spawn. The balance of 90.00 after paying 10.00 shows that
		// ann still held 100 coins before /back, so the warp itself cost nothing.
		run("join op op", "move op world 100 64 0", "op /setwarp far", "join ann", "perm ann superluminal.back",
				"perm ann superluminal.warp", "money ann 100", "ann /warp", "ann click 0");
		// Going back 100 blocks costs 10.00 through the pay menu. The target is used up, so a
		// second /back finds none.
		String out = run("ann /back", "ann click 0", "ann /back");
		assertHas(out, "opens \"§0§lBack §r§o§f- Superluminal\", 9 slots",
				"0: EMERALD:0 x1 \"§fPay §l§c10.00 coins\" [to undo your last, teleportation!, §odistance: 100]",
				"[ann] pays 10.00 coins, balance 90.00 coins", "[ann] teleports from world 100.0 64.0 0.0 to world 0.0 64.0 0.0",
				"Unable to find your previous location!");
		// After dying, ann respawns at the spawn, and /back leads to the place of death with no
		// click and, given nocost, no payment.
		out = run("perm ann superluminal.nocost", "move ann world 5 64 5", "die ann", "ann /back");
		assertHas(out, "[ann] teleports from world 0.0 64.0 0.0 to world 5.0 64.0 5.0");
	}

	@Test
	public void tabCompletesWarpsGroupsOptionsAndWorlds() throws Throwable {
		start();
		// Each tab line prints one completion line, checked in order: groups, warp names, the
		// sorted edit options, delwarps as the only delwgroup option, and known world names.
		String out = run("join ann op", "ann /setwarp alpha g1", "ann /setwarp beta", "ann /addworld home",
				"ann tab /setwarp x ", "ann tab /editwarp a", "ann tab /editwarp alpha ", "ann tab /editwarp alpha gr",
				"ann tab /editwarp alpha group ", "ann tab /delwarp b", "ann tab /editwgroup g", "ann tab /editwgroup g1 ",
				"ann tab /delwgroup g1 ", "ann tab /editworld i", "ann tab /delworld h");
		assertHas(out, "[ann] tab: g1\n[ann] tab: alpha\n[ann] tab: cost, group, item, name, perm, pos\n[ann] tab: group\n"
				+ "[ann] tab: g1\n[ann] tab: beta\n[ann] tab: g1\n[ann] tab: cost, item, name, perm\n[ann] tab: delwarps\n"
				+ "[ann] tab: item\n[ann] tab: home\n");
	}

	@Test
	public void aPlayerWhoLeavesEndsTheRequestsToAndFromThem() throws Throwable {
		start();
		// ann asks to meet bob and cid asks to meet ann, as the expiry messages show.
		run("join ann", "join bob", "join cid", "perm ann superluminal.meet", "perm bob superluminal.meet",
				"perm cid superluminal.meet", "ann /meet",
				"ann click 0", "cid /meet", "cid click 0");
		// When ann quits, both requests end, so even after ann rejoins, bob has no request to
		// accept.
		String out = run("quit ann", "bob /meet yes ann", "join ann", "bob /meet yes ann");
		assertHas(out, "[bob] §4The meet request of §bann§r§4 expired because she/he left the server.",
				"[cid] §4Your request to meet §bann§r§4 expired because she/he left the server.",
				"The Player ann couldn't be found on the server!", "[bob] §4ann does no request to meet you!");
	}

	@Test
	public void commandsWithoutPermissionOrFromTheConsoleAreRefused() throws Throwable {
		start();
		// bob holds no permissions, and the last line is typed by the console.
		String out = run("join bob", "bob /warp", "bob /setwarp x", "bob /world", "bob /meet", "bob /back", "/warp");
		for (String command : new String[] { "warp", "setwarp", "world", "meet", "back" })
			assertHas(out, "[bob] §4You may not perform §3" + command + "§r§4!");
		assertHas(out, "All commands by superluminal can only be performed by a player!");
	}
}

/*
 * Pins single rules of the plug-in, each with a small scenario: cost formatting without Vault,
 * refused commands that must change nothing, free warps, instant meets, world aliases, teleport
 * sounds, group removal and disabling.
 */
package de.zalrarel.superluminal;

import java.util.ArrayList;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.junit.Test;

import de.zalrarel.spigotutil.InventoryGUI.InventoryMenu;

/** The rules of Main that the jobs rest on, where they once went wrong. */
public class RulesTest extends ServerTest {

	@Test
	public void withoutVaultCostsAreStoredAndConfirmedAsPlainNumbers() throws Throwable {
		start("--no-vault");
		String out = run("join ann op", "ann /setwarp a", "ann /setwarp b g", "ann /editwarp a cost 5",
				"ann /editwgroup g cost 2,5", "stop");
		assertHas(out, "The warp a will cost now 5", "All warps in the group g will now cost 2.5");
		assertHas(read("warps.yml"), "a:\n  cost: '5'", "b:\n  cost: '2.5'");
	}

	@Test
	public void aRefusedDelwgroupChangesNothing() throws Throwable {
		start();
		// all is refused with the usage, and group g still opens on click 0.
		String out = run("join ann op", "ann /setwarp a g", "ann /delwgroup g all", "ann /warp", "ann click 0");
		assertHas(out, "The second parameter con only be 'delwarps'", "/delwgroup <group> [delwarps]",
				"opens \"§9§lg §r§o§b- Superluminal\"");
	}

	@Test
	public void aWarpThatCostsNothingGoesAheadWithoutPayment() throws Throwable {
		start();
		// A cost of % at zero distance comes to 0, so no payment is tried.
		String out = run("join ann op", "move ann world 7 64 7", "ann /setwarp here", "ann /editwarp here cost %", "join bob",
				"perm bob superluminal.warp", "move bob world 7 64 7", "bob /warp", "bob click 0");
		assertHas(out, "[bob] teleports from world 7.0 64.0 7.0 to world 7.0 64.0 7.0");
		assertLacks(out, "pays", "Failed");
	}

	@Test
	public void norequestMeetsAtOnce() throws Throwable {
		start();
		// With norequest, ann goes to bob at once, and bob gets no tellraw request.
		String out = run("join ann", "join bob", "perm ann superluminal.meet", "perm ann superluminal.norequest",
				"perm ann superluminal.nocost", "move bob world 3 64 0", "ann /meet", "ann click 0");
		assertHas(out, "[ann] teleports from world 0.0 64.0 0.0 to world 3.0 64.0 0.0");
		assertLacks(out, "tellraw");
	}

	@Test
	public void addworldWithoutANameStoresTheAliasLowercased() throws Throwable {
		start();
		// The bare /addworld names the world by its alias in lower case, here overworld.
		assertHas(run("join ann op", "ann /addworld", "ann /delworld overworld"), "Saved the current world as overworld",
				"The world overworld will no longer appear in superluminal");
	}

	@Test
	public void operatorsDrawEveryTakeoffAndLandingSound() throws Throwable {
		write("config.yml", "playTeleportSound: true\n");
		start();
		run("join ann op", "ann /setwarp a");
		StringBuilder out = new StringBuilder();
		// Both sounds must turn up at least once over 150 round trips; each warp moves ann from 9
		// 64 9 back to a at the spawn.
		for (int i = 0; i < 150; i++)
			out.append(run("move ann world 9 64 9", "ann /warp", "ann click 0"));
		assertHas(out.toString(), "hears ENTITY_SPIDER_STEP", "hears ENTITY_WITHER_SPAWN");
	}

	@Test
	public void deletingAnUngroupedWarpVanishesNoGroup() throws Throwable {
		start();
		String out = run("join ann op", "ann /setwarp a", "ann /delwarp a");
		assertHas(out, "Deleted warp a!");
		assertLacks(out, "vanished");
	}

	@Test
	public void disablingUnregistersTheListenersOfThisPlugInAlone() throws Throwable {
		start();
		run("join ann");
		PluginManager plugins = Bukkit.getServer().getPluginManager();
		// A sixty-item menu owned by Multiverse-Core has a second page, so slot 53 turns the page.
		// After Superluminal's onDisable, that click still reopens Other.
		new InventoryMenu("Other", new ArrayList<>(Collections.nCopies(60, new ItemStack(Material.STONE))),
				plugins.getPlugin("Multiverse-Core")).showMenu(Bukkit.getPlayer("ann"));
		plugins.getPlugin("Superluminal").onDisable();
		assertHas(run("ann click 53"), "opens \"Other\"");
	}
}

/*
 * Checks the paged menu through the warp menus: paging with the scroll item, one handled click per
 * click, each click going to the menu of the clicked inventory, and the click listener living only
 * while a menu is open.
 */
package de.zalrarel.superluminal;

import static org.junit.Assert.assertEquals;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.Test;

/** The paged inventory menu of spigotutil, as the menus of Main use it. */
public class MenuTest extends ServerTest {

	/** Sixty warps w00 to w59, the first five needing superluminal.warps.vip. */
	private void sixtyWarps() throws Throwable {
		run("join ann op");
		for (int i = 0; i < 60; i++)
			run(String.format("ann /setwarp w%02d", i));
		for (int i = 0; i < 5; i++)
			run(String.format("ann /editwarp w%02d perm vip", i));
	}

	@Test
	public void pagesScrollWithArrowsClickSoundsAndOneSelectionAClick() throws Throwable {
		start();
		sixtyWarps();
		// A page of 54 slots holds 52 warps, w00 to w51, with the next arrow in slot 53 at amount
		// 2. Page two holds the last eight and a previous arrow at amount 1.
		String out = run("ann /warp", "ann /warp", "ann click 53");
		assertHas(out, "opens \"§b§lWarps §r§o§f- Superluminal\", 54 slots", "51: ENDER_PEARL:0 x1 \"§bw51\"",
				"53: ARROW:0 x2 \"§7§onext page\"", "[ann] hears UI_BUTTON_CLICK", "0: ENDER_PEARL:0 x1 \"§bw52\"",
				"7: ENDER_PEARL:0 x1 \"§bw59\"", "52: ARROW:0 x1 \"§7§oprevious page\"");
		assertLacks(out.substring(out.indexOf("hears")), "8: ", "53: ");

		assertHas(run("ann click 52"), "0: ENDER_PEARL:0 x1 \"§bw00\"");
		out = run("move ann world 9 64 9", "ann click 0");
		// /warp was opened twice, yet one click teleports exactly once.
		assertEquals(out, 1, out.split("teleports").length - 1);
	}

	@Test
	public void theArrowsAreThePageScrollItemOfTheConfig() throws Throwable {
		write("config.yml", "pageScrollItem: emerald\n");
		start();
		sixtyWarps();
		assertHas(run("ann /warp"), "53: EMERALD:0 x2 \"§7§onext page\"");
	}

	@Test
	public void aClickIsHandledByTheMenuWhoseInventoryWasClicked() throws Throwable {
		start();
		sixtyWarps();
		// bob, without vip, sees 55 warps, w05 to w59: 52 on page one and w57 to w59 on page two.
		String out = run("ann /warp", "join bob", "perm bob superluminal.warp", "bob /warp", "bob click 53");
		out = out.substring(out.lastIndexOf("opens"));
		assertHas(out, "0: ENDER_PEARL:0 x1 \"§bw57\"", "2: ENDER_PEARL:0 x1 \"§bw59\"");
		assertLacks(out, "3: ");
	}

	@Test
	public void aFullLastPageHasNoNextArrow() throws Throwable {
		start();
		run("join ann op");
		for (int i = 0; i < 6; i++)
			run("ann /setwarp w" + i + " six");
		// Six warps and the close item fit the nine-slot group menu on one page.
		assertLacks(run("ann /warp", "ann click 0"), "8: ", "next page");
	}

	@Test
	public void aMenuListensForClicksOnlyWhileItsInventoryIsOpen() throws Throwable {
		start();
		run("join ann op", "ann /setwarp a", "ann /warp", "ann /warp", "ann /warp");
		// The listener count is global per event type: three openings leave one listener, and the
		// close after the teleport removes it.
		assertEquals(1, InventoryClickEvent.getHandlerList().getRegisteredListeners().length);
		assertHas(run("move ann world 9 64 9", "ann click 0"), "teleports", "closes");
		assertEquals(0, InventoryClickEvent.getHandlerList().getRegisteredListeners().length);
	}
}

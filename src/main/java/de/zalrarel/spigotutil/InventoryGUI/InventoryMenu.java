/*
 * Builds a paged chest menu from a list of items, opens it for a player, and turns clicks in it
 * into page changes or InvMenuItemSelectedEvent calls. showMenu opens page 0 through showMenuPage,
 * which fills the item slots and places the back and arrow items in the last three slots. Each
 * inventory it opens is recorded in openedInventories, which the inner listener checks on each
 * click and prunes on each close. Arrows carry their target page in their stack amount, so page
 * changes need no per-player state.
 */
package de.zalrarel.spigotutil.InventoryGUI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * Each instance registers its own click listener while one of the inventories this menu opened is
 * open, and it handles only clicks in those inventories.
 */
public class InventoryMenu implements InventoryGUI {

	// BasisEinstellungen
	private Material backItemMaterial;
	private Material scrollItemMaterial;
	private String invTitle;
	private String backItemName;
	private ArrayList<ItemStack> items;
	private boolean enableBackItem;
	private boolean playNavigationClickSound;
	private boolean playSelectClickSound;
	private Plugin plugin;
	/**
	 * Inventories this menu opened that have not closed yet; clicks count only in these, and the
	 * listener stays registered only while this set is non-empty.
	 */
	private Set<Inventory> openedInventories = new HashSet<>();
	private Listener clickListener = new InventoryMenuClickListener();

	// Konstanten
	private final String navItemPrevName = "" + ChatColor.GRAY + ChatColor.ITALIC + "previous page";
	private final String navItemNextName = "" + ChatColor.GRAY + ChatColor.ITALIC + "next page";
	private final Material defScrollItemMaterial = Material.ARROW;
	private final Material defBackItemMaterial = Material.BARRIER;

	private int invSize = 54;

	// Konstruktoren
	public InventoryMenu(String title, ArrayList<ItemStack> optionItems, Plugin plugin) {
		this.invTitle = title;
		this.plugin = plugin;
		this.setItems(optionItems);
		this.backItemMaterial = defBackItemMaterial;
		this.scrollItemMaterial = defScrollItemMaterial;
		this.enableBackItem = false;
		playSelectClickSound = false;
		playNavigationClickSound = false;
		backItemName = "" + ChatColor.GRAY + ChatColor.ITALIC + "close";
	}

	@Override
	public InventoryMenuState showMenu(Player p) {
		return this.showMenuPage(p, 0);
	}

	// Getter and Setter
	public String getInvTitle() {
		return this.invTitle;
	}

	public void setInvTitle(String invTitle) {
		this.invTitle = invTitle;
	}

	public ArrayList<ItemStack> getItems() {
		return this.items;
	}

	/**
	 * The list must be non-null because its size picks the chest size. The limits equal the slots
	 * left after three navigation slots, 9 - 3 = 6 and 27 - 3 = 24; for example, 20 items give 27
	 * slots and 25 items give 54 slots with paging.
	 */
	public void setItems(ArrayList<ItemStack> items) {
		this.items = items;
		if (items.size() <= 6) {
			invSize = 9;
		} else if (items.size() <= 24) {
			invSize = 27;
		} else {
			invSize = 54;
		}
	}

	public boolean isBackItemEnabled() {
		return this.enableBackItem;
	}

	public void setEnableBackItem(boolean enableBackItem) {
		this.enableBackItem = enableBackItem;
	}

	public Material getBackItemMaterial() {
		return this.backItemMaterial;
	}

	public void setBackItemMaterial(Material backItemMaterial) {
		// Null or AIR is ignored and the current material stays.
		if (backItemMaterial != null && !backItemMaterial.equals(Material.AIR))
			this.backItemMaterial = backItemMaterial;
	}

	public Material getScrollItemMaterial() {
		return this.scrollItemMaterial;
	}

	public void setScrollItemMaterial(Material scrollItemMaterial) {
		if (scrollItemMaterial != null && !scrollItemMaterial.equals(Material.AIR))
			this.scrollItemMaterial = scrollItemMaterial;
	}

	public boolean playsNavigationClickSound() {
		return this.playNavigationClickSound;
	}

	public void setPlayNavigationClickSound(boolean playNavigationClickSound) {
		this.playNavigationClickSound = playNavigationClickSound;
	}

	public boolean playsSelectClickSound() {
		return this.playSelectClickSound;
	}

	public void setPlaySelectClickSound(boolean playSelectClickSound) {
		this.playSelectClickSound = playSelectClickSound;
	}

	public String getBackItemName() {
		return backItemName;
	}

	public void setBackItemName(String backItemName) {
		this.backItemName = backItemName;
	}

	private InventoryMenuState showMenuPage(Player p, int page) {
		// A null or empty list gives NO_ITEMS_GIVEN. A page past the last item still opens, with
		// no option items.
		if (!(items == null || items.size() == 0)) {
			if (page < 0) {
				return InventoryMenuState.INVALID_PAGE;
			}
			// The last two slots are kept for the arrows, and the third-to-last slot for the back
			// item, even on pages that show no arrow.
			int navigationItemCount;
			if (enableBackItem) {
				navigationItemCount = 3;
			} else {
				navigationItemCount = 2;
			}

			int itemsCount = items.size();

			Inventory inv = Bukkit.createInventory(p, invSize, invTitle);
			boolean finished = false;
			// Each page holds invSize - navigationItemCount items, so with 54 slots and the back
			// item, page 1 starts at index 51.
			int startIndex = page * (invSize - navigationItemCount);
			// Stops at the first empty index.
			for (int slot = 0; slot < invSize - navigationItemCount && !finished; slot++) {
				int index = slot + startIndex;
				if (itemsCount > index)
					inv.setItem(slot, items.get(index));
				else
					finished = true;
			}
			if (page > 0) {
				// The amount equals the current page, which the listener reduces by one, so on
				// page 2 this arrow has amount 2 and leads to page 1.
				ItemStack is = new ItemStack(scrollItemMaterial, page);
				ItemMeta im = is.getItemMeta();
				im.setDisplayName(navItemPrevName);
				is.setItemMeta(im);
				inv.setItem(invSize - 2, is);
			}
			// With 60 items and 51 per page, page 0 gets a next arrow of amount 2, leading to page
			// 1, and page 1 gets none.
			if (itemsCount > startIndex + invSize - navigationItemCount) {
				ItemStack is = new ItemStack(scrollItemMaterial, page + 2);
				ItemMeta im = is.getItemMeta();
				im.setDisplayName(navItemNextName);
				is.setItemMeta(im);
				inv.setItem(invSize - 1, is);
			}
			if (enableBackItem) {
				ItemStack backItem = new ItemStack(backItemMaterial);
				ItemMeta meta = backItem.getItemMeta();
				meta.setDisplayName(backItemName);
				backItem.setItemMeta(meta);
				inv.setItem(invSize - 3, backItem);
			}
			// The listener is registered when none of this menu's inventories is open, and
			// released once the last of them closes.
			if (openedInventories.isEmpty())
				Bukkit.getServer().getPluginManager().registerEvents(clickListener, plugin);
			// The inventory is recorded before it opens, so when it replaces an earlier page and
			// that page's close event fires, the set is not empty and the listener stays
			// registered.
			openedInventories.add(inv);
			p.openInventory(inv);
			return InventoryMenuState.SUCCESS;
		} else
			return InventoryMenuState.NO_ITEMS_GIVEN;
	}

	public static void playClick(Player p) {
		p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
	}

	private class InventoryMenuClickListener implements Listener {
		@EventHandler(ignoreCancelled = true)
		public void onInventoryClick(InventoryClickEvent e) {
			final Inventory inv = e.getClickedInventory();
			final Player p = (Player) e.getWhoClicked();
			final ItemStack item = e.getCurrentItem();
			if (p == null || inv == null || item == null)
				return;

			// Clicks in the player's own inventory have a different clicked inventory and pass
			// through untouched.
			if (openedInventories.contains(inv) && e.getSlotType().equals(InventoryType.SlotType.CONTAINER)
					&& !item.getType().equals(Material.AIR)) {
				e.setCancelled(true);
				// Only the last two slots are arrows: in a 27-slot chest, slots 25 and 26 satisfy
				// slot + 2 >= 27.
				if (e.getSlot() + 2 >= inv.getSize()) { // Navigation
					if (playNavigationClickSound)
						playClick(p);
					Bukkit.getScheduler().runTask(plugin, new Runnable() {
						@Override
						public void run() {
							// Arrow amounts are the target page plus one, so the next arrow on
							// page 0 (amount 2) opens page 1.
							showMenuPage(p, item.getAmount() - 1);
						}
					});
				} else { // No page item
					// Listeners tell menus apart only by the title passed here.
					final InvMenuItemSelectedEvent selectedEvent = new InvMenuItemSelectedEvent(item, invTitle, p);

					// The back item sits in the third-to-last slot, for example slot 51 of 54.
					if (enableBackItem && e.getSlot() + 3 == inv.getSize()) { // Handle BackIcon
						selectedEvent.setIsBackItem(true);
						if (playNavigationClickSound)
							playClick(p);
					} else {
						if (playSelectClickSound) {
							playClick(p);
						}
					}
					// The event is fired in a scheduled task after this click handler returns,
					// like the page change above.
					Bukkit.getScheduler().runTask(plugin, new Runnable() {
						@Override
						public void run() {
							Bukkit.getServer().getPluginManager().callEvent(selectedEvent);
						}
					});
				}
				return;
			}
		}

		@EventHandler
		public void onInventoryClose(InventoryCloseEvent e) {
			// remove returns true only for this menu's inventories, so closing any other inventory
			// cannot unregister the listener.
			if (openedInventories.remove(e.getInventory()) && openedInventories.isEmpty())
				HandlerList.unregisterAll(this);
		}
	}
}

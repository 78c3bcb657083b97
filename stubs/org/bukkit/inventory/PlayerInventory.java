// Stand-in for the server API (Bukkit): a player's 36 slots; the first is the main hand.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    /**
     * Every item stacks to 64 here, where Bukkit uses each item's own maximum stack size.
     */
    private static final int STACK = 64;
    private final ItemStack[] slots = new ItemStack[36];

    /** Fills similar stacks, then empty slots; gives back, by argument index, what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < slots.length && amount > 0; slot++) {
                    ItemStack stack = slots[slot];
                    if (pass == 0 && stack != null && stack.isSimilar(items[i])) {
                        int put = Math.min(amount, STACK - stack.getAmount());
                        stack.setAmount(stack.getAmount() + put);
                        amount -= put;
                    } else if (pass == 1 && stack == null) {
                        slots[slot] = copy(items[i], Math.min(amount, STACK));
                        amount -= slots[slot].getAmount();
                    }
                }
            }
            if (amount > 0) {
                left.put(i, copy(items[i], amount));
            }
        }
        return left;
    }

    public ItemStack getItemInMainHand() {
        // The main hand is always slot 0 here, where Bukkit follows the player's selected hotbar
        // slot.
        return slots[0] != null ? slots[0] : new ItemStack(Material.AIR, 0);
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    private static ItemStack copy(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }
}

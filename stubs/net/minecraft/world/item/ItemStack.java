// Stand-in for Minecraft's ItemStack: an item in a hand.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    /**
     * For EMPTY this gives null here; the game gives air.
     */
    public Item getItem() { return item; }
    public boolean m_150930_(Item other) { return item != null && item == other; }
}

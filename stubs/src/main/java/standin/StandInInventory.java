// Stand-in for a server's chest inventory, as the stand-in server makes it for createInventory.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    final String _title;
    final ItemStack[] _items;
    // The players who have it open, kept up to date as they open and close it.
    final List<HumanEntity> _viewers = new ArrayList<>();

    public StandInInventory(int size, String title) {
        _title = title;
        _items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return _items.length;
    }

    @Override
    public void clear() {
        Arrays.fill(_items, null);
    }

    /**
     * Fills the first empty slots; what finds none is dropped.
     */
    @Override
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int slot = Arrays.asList(_items).indexOf(null);
            if (slot >= 0) _items[slot] = item;
        }
    }

    /**
     * The live list, as a server hands it out.
     */
    @Override
    public List<HumanEntity> getViewers() {
        return _viewers;
    }
}

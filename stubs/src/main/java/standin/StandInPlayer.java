// Stand-in for a server's player: one object per name, online while the stand-in server lists it.
package standin;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class StandInPlayer implements Player {

    private final StandInServer _server;
    private final UUID _id;
    private final String _name;
    boolean _op;
    // The inventory open to this player, or null.
    StandInInventory _open;

    StandInPlayer(StandInServer server, UUID id, String name) {
        _server = server;
        _id = id;
        _name = name;
    }

    @Override
    public UUID getUniqueId() {
        return _id;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public boolean isOnline() {
        return _server._online.contains(this);
    }

    @Override
    public boolean hasPermission(String name) {
        return _op;
    }

    @Override
    public void sendMessage(String message) {
        _server.print("[" + _name + "] " + message);
    }

    /**
     * The view it replaces is closed first, with its close event, as on a server.
     */
    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        _open = (StandInInventory) inventory;
        _open._viewers.add(this);
    }

    void closeInventory() {
        if (_open != null) {
            _server.callEvent(new InventoryCloseEvent(this));
            _open._viewers.remove(this);
        }
        _open = null;
    }
}

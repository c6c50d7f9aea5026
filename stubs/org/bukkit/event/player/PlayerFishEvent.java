// Stand-in (stubs/) for the Bukkit API: a step of a player's fishing.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerFishEvent extends Event {
    public enum State { FISHING, CAUGHT_FISH }

    private final Player player;
    private final State state;

    public PlayerFishEvent(final Player player, final State state) {
        this.player = player;
        this.state = state;
    }

    public Player getPlayer() {
        return player;
    }

    public State getState() {
        return state;
    }
}

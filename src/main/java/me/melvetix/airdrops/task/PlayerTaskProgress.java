/*
 * Holds one player's count toward the current task and whether they have finished it. The count
 * starts at zero and only grows, by one for each increment call.
 */
package me.melvetix.airdrops.task;

import java.util.UUID;

public final class PlayerTaskProgress {
    private final UUID playerId;
    private int progress;
    private boolean completed;

    public PlayerTaskProgress(UUID playerId) {
        this.playerId = playerId;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public int getProgress() {
        return progress;
    }

    public void increment() {
        this.progress++;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}

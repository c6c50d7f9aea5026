/*
 * Records one placed airdrop: its tier, a copy of the block locations it covers, when it was
 * created, whether it has been opened and the UUIDs of its marker entities. Both lists are handed
 * out as read-only views, so the marker IDs can only change through addMarkerId and
 * clearMarkerIds.
 */
package me.melvetix.airdrops.drop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;

public final class DropData {
    private final AirdropTier tier;
    private final List<Location> blockLocations;
    private final long createdAt;
    private final List<UUID> markerIds = new ArrayList<>();
    private boolean opened;

    public DropData(final AirdropTier tier, final List<Location> blockLocations) {
        this.tier = tier;
        // The caller's list is copied, so later changes to it do not change where this drop is
        // recorded.
        this.blockLocations = new ArrayList<>(blockLocations);
        this.createdAt = System.currentTimeMillis();
    }

    public AirdropTier getTier() {
        return tier;
    }

    public List<Location> getBlockLocations() {
        return Collections.unmodifiableList(blockLocations);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(final boolean opened) {
        this.opened = opened;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List<UUID> getMarkerIds() {
        return Collections.unmodifiableList(markerIds);
    }

    public void addMarkerId(final UUID markerId) {
        // Null IDs are ignored, so the list only ever holds real marker IDs.
        if (markerId != null) {
            markerIds.add(markerId);
        }
    }

    public void clearMarkerIds() {
        markerIds.clear();
    }
}

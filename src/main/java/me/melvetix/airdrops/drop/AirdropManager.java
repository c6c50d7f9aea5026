/*
 * Runs supply drops on a Bukkit server, plus the right-click, hit, mining and resurrection powers
 * of the special items those drops can hold. A ten-second repeating check, a task-completion call
 * or a manual call picks an overworld surface spot near a player and broadcasts a warning. Three
 * seconds later a glowing display entity falls from eighteen blocks up and is swapped for a real
 * loot container when it lands. Each container is recorded in activeDrops under one key per block,
 * with a floating label entity and a four-minute expiry task. The event handlers update that map
 * when a drop is opened or broken, and they recognise custom items only by a string tag stored
 * under customItemKey.
 */
package me.melvetix.airdrops.drop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.ShulkerBox;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Drop state lives only in memory: activeDrops, both cooldown maps and nextTimedDropAt are lost
 * when this object goes away. Only two one-time flags are written to the plugin config.
 */
public final class AirdropManager implements Listener {
    /**
     * 6000 ticks, which is five minutes at the server's nominal 20 ticks per second.
     */
    private static final long AIRDROP_INTERVAL_TICKS = 20L * 60L * 5L;
    /**
     * 4800 ticks, which is four minutes; rememberDrop removes a drop that is still unopened after
     * this delay.
     */
    private static final long DROP_EXPIRE_TICKS = 20L * 60L * 4L;
    // Delay between the warning broadcast and the start of the fall.
    private static final long DROP_WARNING_TICKS = 20L * 3L;
    /**
     * 200 ticks, used as both the first delay and the period of the timer set up in start, so a
     * timed drop that falls due can start up to ten seconds late.
     */
    private static final long TIMED_DROP_CHECK_TICKS = 20L * 10L;
    /**
     * Min and max are both 40, so randomOffset returns +40 or -40 on each axis. Each timed
     * candidate is then one of four diagonal columns, about 56.6 blocks away (the square root of
     * 40² + 40²).
     */
    private static final int TIMED_DROP_MIN_DISTANCE = 40;
    private static final int TIMED_DROP_MAX_DISTANCE = 40;
    /**
     * Task drops land nearer than timed ones. The closest possible column is 18 blocks off on both
     * axes, about 25.5 blocks away.
     */
    private static final int TASK_DROP_MIN_DISTANCE = 18;
    private static final int TASK_DROP_MAX_DISTANCE = 35;
    /**
     * Manual drops use the same fixed ±40 per-axis offset as timed drops.
     */
    private static final int MANUAL_DROP_MIN_DISTANCE = 40;
    private static final int MANUAL_DROP_MAX_DISTANCE = 40;
    /**
     * Random columns tried before a caller falls back to the player's own spot or gives up; each
     * try costs one highest-block lookup.
     */
    private static final int DROP_LOCATION_ATTEMPTS = 16;
    /**
     * Milliseconds, compared against System.currentTimeMillis in useStormCore, so 90 seconds
     * between uses per player.
     */
    private static final long STORM_CORE_COOLDOWN_MS = 90_000L;
    private static final long RELIC_COOLDOWN_MS = 120_000L;
    /**
     * These ids are written into the customItemKey tag and compared in hasCustomItemId. Changing
     * one stops items already handed out from being recognised.
     */
    private static final String ITEM_AEGIS_TOTEM = "aegis_totem";
    private static final String ITEM_SKYBREAKER_PICK = "skybreaker_pick";
    private static final String ITEM_SKY_KINGS_RELIC = "sky_kings_relic";
    private static final String ITEM_STORM_CORE = "storm_core";

    private final JavaPlugin plugin;
    private final Random random = new Random();
    /**
     * Keyed by key(), one entry per container block. A double chest therefore stores the same
     * DropData under two keys, which is why counting and removal first collapse the values into a
     * HashSet.
     */
    private final Map<String, DropData> activeDrops = new HashMap<>();
    /**
     * Player UUID to the epoch millisecond at which the Storm Core may next be used; entries are
     * never removed.
     */
    private final Map<UUID, Long> stormCoreCooldowns = new HashMap<>();
    private final Map<UUID, Long> relicCooldowns = new HashMap<>();
    /**
     * Namespaced under this plugin as custom_item_id; every custom item carries its id here as a
     * string.
     */
    private final NamespacedKey customItemKey;
    private BukkitTask repeatingTask;
    /**
     * Epoch milliseconds, not ticks; it is compared with System.currentTimeMillis by
     * checkTimedAirdrop and getMillisUntilNextTimedDrop.
     */
    private long nextTimedDropAt;

    public AirdropManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.customItemKey = new NamespacedKey(plugin, "custom_item_id");
    }

    /**
     * Must run before any timed drop can happen, because both nextTimedDropAt and the repeating
     * check are only set here.
     */
    public void start() {
        // The first timed drop is due five minutes (300 000 ms) after start.
        this.nextTimedDropAt = System.currentTimeMillis() + 300_000L;
        // Runs on the main thread, which lets checkTimedAirdrop touch worlds and entities
        // directly.
        this.repeatingTask = Bukkit.getScheduler().runTaskTimer(this.plugin, this::checkTimedAirdrop, TIMED_DROP_CHECK_TICKS, TIMED_DROP_CHECK_TICKS);
    }

    /**
     * Cancels only the repeating timer. Expiry, fall and firework tasks that are already scheduled
     * are not cancelled here.
     */
    public void shutdown() {
        if (this.repeatingTask != null) {
            this.repeatingTask.cancel();
        }
        // A double chest shows up twice in values(). On the second pass its positions are already
        // air, so removeDropBlocks finds no container to clear.
        for (DropData dropData : this.activeDrops.values()) {
            removeDropBlocks(dropData);
        }
        this.activeDrops.clear();
    }

    /**
     * Skips offline or null players. Task rewards always use the LEGEND_TASK_REWARD tier, which
     * randomTimedTier never returns.
     */
    public void spawnTaskRewardDrop(Player player, String taskName) {
        if (player == null || !player.isOnline()) {
            return;
        }
        // The location is cloned so that the later block lookup works on a fixed snapshot of where
        // the player stood.
        Location origin = player.getLocation().clone();
        Location target = findSafeGroundAround(origin, TASK_DROP_MIN_DISTANCE, TASK_DROP_MAX_DISTANCE, DROP_LOCATION_ATTEMPTS);
        // If all 16 random columns fail, the drop aims at the block above the player's feet. For
        // example, a player at (10.7, 64.0, -3.2) falls back to (10, 65, -3).
        if (target == null) {
            target = origin.getBlock().getLocation().add(0, 1, 0);
        }
        broadcast(ChatColor.LIGHT_PURPLE + player.getName() + " completed task " + ChatColor.GOLD + taskName + ChatColor.LIGHT_PURPLE + " and unlocked a " + ChatColor.AQUA + "Legend Task Reward" + ChatColor.LIGHT_PURPLE + "!");
        warnAndAnimateDrop(target, AirdropTier.LEGEND_TASK_REWARD, ChatColor.LIGHT_PURPLE + "[AirDrops] " + ChatColor.AQUA + "A glowing task reward is coming from the sky!");
    }

    /**
     * Unlike timed drops, this always produces a drop once the player is non-null. It falls back
     * to the player's own column and returns true even when no safe ground was found.
     */
    public boolean spawnManualDrop(Player player) {
        if (player == null) {
            return false;
        }
        // The tier is rolled with the same 45/35/20 weights as timed drops.
        AirdropTier tier = randomTimedTier();
        Location target = findSafeGroundAround(player.getLocation(), MANUAL_DROP_MIN_DISTANCE, MANUAL_DROP_MAX_DISTANCE, DROP_LOCATION_ATTEMPTS);
        if (target == null) {
            target = player.getLocation().getBlock().getLocation().add(0, 1, 0);
        }

        broadcast(ChatColor.GOLD + "[AirDrops] " + ChatColor.YELLOW + player.getName() + ChatColor.WHITE + " manually spawned " + ChatColor.AQUA + tier.getDisplayName());
        warnAndAnimateDrop(target, tier, ChatColor.GOLD + "[AirDrops] " + ChatColor.YELLOW + tier.getDisplayName() + ChatColor.WHITE + " is coming from the sky...");
        return true;
    }

    /**
     * Returns 1 if a drop was removed and 0 otherwise. Only drops in the origin's world are
     * considered.
     */
    public int removeNearestDrop(Location origin) {
        if (origin == null || this.activeDrops.isEmpty()) {
            return 0;
        }

        DropData closest = null;
        double bestDistance = Double.MAX_VALUE;
        // The HashSet collapses a double chest's two map entries into one candidate.
        Set<DropData> uniqueDrops = new HashSet<>(this.activeDrops.values());

        for (DropData dropData : uniqueDrops) {
            // The first recorded block is used as the anchor. For a double chest that is the left
            // half, because placeDoubleChest records left before right.
            Location anchor = dropData.getBlockLocations().get(0);
            if (anchor.getWorld() == null || origin.getWorld() == null || !anchor.getWorld().equals(origin.getWorld())) {
                continue;
            }
            // Squared distance is enough for ranking and avoids a square root; for example,
            // anchors 3 and 4 blocks away compare as 9 and 16.
            double distance = anchor.distanceSquared(origin);
            if (distance < bestDistance) {
                bestDistance = distance;
                closest = dropData;
            }
        }

        if (closest == null) {
            return 0;
        }
        // removeDrop takes the keys out of the map and clears the blocks and the label.
        return removeDrop(closest);
    }

    /**
     * Returns the number of distinct drops that were actually removed.
     */
    public int removeAllDrops() {
        // Iterates over a snapshot, because removeDrop deletes entries from activeDrops; removing
        // while iterating values() directly would throw ConcurrentModificationException.
        Set<DropData> uniqueDrops = new HashSet<>(this.activeDrops.values());
        int removed = 0;
        for (DropData dropData : uniqueDrops) {
            removed += removeDrop(dropData);
        }
        return removed;
    }

    /**
     * Clamped at zero, so an overdue drop that keeps failing to spawn reports 0 rather than a
     * negative wait.
     */
    public long getMillisUntilNextTimedDrop() {
        return Math.max(0L, this.nextTimedDropAt - System.currentTimeMillis());
    }

    /**
     * Counts distinct DropData objects, so a double chest counts once.
     */
    public int getActiveDropCount() {
        return new HashSet<>(this.activeDrops.values()).size();
    }

    /**
     * Called every 200 ticks by the timer from start.
     */
    private void checkTimedAirdrop() {
        if (System.currentTimeMillis() < this.nextTimedDropAt) {
            return;
        }
        // nextTimedDropAt only moves forward on success. A failed attempt (no overworld player, or
        // no safe column) is retried on the next ten-second check.
        if (spawnTimedAirdrop()) {
            this.nextTimedDropAt = System.currentTimeMillis() + 300_000L;
        }
    }

    /**
     * Returns false without any broadcast if it cannot pick a target.
     */
    private boolean spawnTimedAirdrop() {
        List<Player> players = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only players in NORMAL-environment worlds qualify, matching findSafeGround, which
            // rejects every other environment.
            if (player.getWorld().getEnvironment() == World.Environment.NORMAL) {
                players.add(player);
            }
        }
        if (players.isEmpty()) {
            return false;
        }

        // Each qualifying player is equally likely to be the anchor.
        Player anchor = players.get(this.random.nextInt(players.size()));
        Location target = findSafeGroundAround(anchor.getLocation(), TIMED_DROP_MIN_DISTANCE, TIMED_DROP_MAX_DISTANCE, DROP_LOCATION_ATTEMPTS);
        // Unlike task and manual drops, there is no fallback to the player's own column; the
        // method fails, and the check retries ten seconds later.
        if (target == null) {
            return false;
        }

        AirdropTier tier = randomTimedTier();
        warnAndAnimateDrop(target, tier, ChatColor.GOLD + "[AirDrops] " + ChatColor.YELLOW + tier.getDisplayName() + ChatColor.WHITE + " is coming from the sky near " + ChatColor.AQUA + target.getBlockX() + ", " + target.getBlockY() + ", " + target.getBlockZ());
        return true;
    }

    /**
     * The warning and the beacon sound go to every online player, in any world. The fall starts
     * DROP_WARNING_TICKS later, with a growl sound.
     */
    private void warnAndAnimateDrop(Location target, AirdropTier tier, String warningMessage) {
        broadcast(warningMessage);
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_AMBIENT, 0.8f, 1.3f);
        }
        // target and tier are captured in the lambda. animateDrop re-checks the ground at that
        // later time, because blocks may have changed during the three seconds.
        Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 1.8f);
            }
            animateDrop(target, tier);
        }, DROP_WARNING_TICKS);
    }

    /**
     * Simulates the fall with two non-persistent display entities that are moved down in steps.
     * The real container is only placed when they reach the ground.
     */
    private void animateDrop(Location target, AirdropTier tier) {
        World world = target.getWorld();
        if (world == null) {
            return;
        }

        // The column is searched again; if it is no longer safe, the block-aligned preferred spot
        // is used as is.
        Location landingTarget = resolveLandingTarget(target);
        // The fall starts 18 blocks above the block-aligned landing spot, so the display sits on
        // whole-block coordinates.
        Location start = landingTarget.getBlock().getLocation().add(0, 18, 0);

        BlockDisplay fallingBlock = spawnContainerDisplay(start, tier.getBlockMaterial().createBlockData(), true);
        TextDisplay fallingLabel = spawnLabelDisplay(start.clone().add(0.5, 1.35, 0.5), true);
        // If either spawn failed, the other one is removed too, so no half-finished fall is left
        // in the world.
        if (fallingBlock == null || fallingLabel == null) {
            removeEntity(fallingBlock);
            removeEntity(fallingLabel);
            return;
        }

        // Runs every 2 ticks starting at once. The task cancels itself through its own handle on
        // landing or when a display has disappeared.
        Bukkit.getScheduler().runTaskTimer(this.plugin, task -> {
            // A display can disappear mid-fall, for example when its chunk unloads, since
            // configureDisplay makes it non-persistent. The fall is then abandoned and no
            // container is placed.
            if (!fallingBlock.isValid() || !fallingLabel.isValid()) {
                removeEntity(fallingBlock);
                removeEntity(fallingLabel);
                task.cancel();
                return;
            }

            Location current = fallingBlock.getLocation();
            // The block starts 18.0 above the target and drops 0.45 per run. After 39 moves it is
            // 0.45 above (still more than 0.25); after 40 moves it is at 0.0. The check on the
            // 41st run, at tick 80, lands it, about four seconds after the fall begins.
            if (current.getY() <= landingTarget.getY() + 0.25) {
                removeEntity(fallingBlock);
                removeEntity(fallingLabel);
                world.spawnParticle(Particle.CLOUD, landingTarget.clone().add(0.5, 1.0, 0.5), 28, 0.4, 0.4, 0.4, 0.01);
                world.playSound(landingTarget, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.5f);
                // placeDrop may return a spot one block higher than landingTarget, so the
                // fireworks and the announcement use the returned location.
                Location landedAt = placeDrop(landingTarget, tier);
                launchLandingFireworks(landedAt);
                announceLanding(tier, landedAt);
                task.cancel();
                return;
            }

            // The label moves by the same 0.45 as the block, so the 1.35 offset between them stays
            // fixed.
            Location next = current.clone().subtract(0, 0.45, 0);
            fallingBlock.teleport(next);
            fallingLabel.teleport(fallingLabel.getLocation().clone().subtract(0, 0.45, 0));
            world.spawnParticle(Particle.END_ROD, next.clone().add(0.5, 0.65, 0.5), 3, 0.08, 0.12, 0.08, 0.0);
        }, 0L, 2L);
    }

    /**
     * Chooses the container per tier; only DIAMOND_STORM_CRATE tries a double chest.
     */
    private Location placeDrop(Location target, AirdropTier tier) {
        return switch (tier) {
            case FOOD_SUPPLY -> placeSingleContainer(target, Material.BARREL, tier);
            case IRON_GUARD_CACHE -> placeSingleContainer(target, Material.CHEST, tier);
            case DIAMOND_STORM_CRATE -> placeDoubleChest(target, tier);
            case LEGEND_TASK_REWARD -> placeSingleContainer(target, Material.BLUE_SHULKER_BOX, tier);
        };
    }

    /**
     * Returns the block where the container ended up, or target unchanged if no container state
     * could be read. In that case nothing is recorded, no label is attached and no expiry is
     * scheduled.
     */
    private Location placeSingleContainer(Location target, Material material, AirdropTier tier) {
        Block block = target.getBlock();
        // If the landing block is occupied, the container goes one block up; that upper block is
        // overwritten without being checked.
        if (!block.getType().isAir()) {
            block = block.getRelative(BlockFace.UP);
        }

        // Placed without physics, so neighbouring blocks get no update from this change.
        block.setType(material, false);
        // The pattern binds container only when the new block really has container state.
        if (!(block.getState() instanceof Container container)) {
            return target;
        }

        container.setCustomName(ChatColor.GOLD + tier.getDisplayName());
        // force=true writes the name even if the live block differs from the snapshot;
        // applyPhysics=false again avoids neighbour updates.
        container.update(true, false);
        Inventory inventory = getPlacedContainerInventory(block);
        if (inventory == null) {
            return target;
        }
        // Cleared first so that only the freshly rolled loot is in the container.
        inventory.clear();
        fillInventory(inventory, createLoot(tier));

        // List.of gives an immutable one-element list, which rememberDrop also uses as the key set
        // for expiry.
        DropData dropData = rememberDrop(tier, List.of(block.getLocation()));
        attachLabelMarker(dropData);
        return block.getLocation();
    }

    /**
     * Tries to place a joined pair eastward first and then westward. It falls back to a single
     * chest when neither side is free, and to the left half alone when the halves do not join.
     */
    private Location placeDoubleChest(Location target, AirdropTier tier) {
        Block left = target.getBlock();
        if (!left.getType().isAir()) {
            left = left.getRelative(BlockFace.UP);
        }

        // Only the east and west neighbours are tried, because applyDoubleChestData always faces
        // north and a north-facing pair lies along the x axis.
        Block right = left.getRelative(BlockFace.EAST);
        boolean eastPair = true;
        if (!right.getType().isAir()) {
            right = left.getRelative(BlockFace.WEST);
            eastPair = false;
        }
        // The fallback calls placeSingleContainer with the original target, which repeats the same
        // one-block-up adjustment and so lands on the same left block.
        if (!right.getType().isAir()) {
            return placeSingleContainer(target, Material.CHEST, tier);
        }

        left.setType(Material.CHEST, false);
        right.setType(Material.CHEST, false);
        // Block data is set after both types, so each half is typed LEFT or RIGHT to point at the
        // other.
        applyDoubleChestData(left, right, eastPair);

        // Returns target without recording anything if either block did not become a chest.
        if (!(left.getState() instanceof Chest leftChest) || !(right.getState() instanceof Chest rightChest)) {
            return target;
        }

        leftChest.setCustomName(ChatColor.GOLD + tier.getDisplayName());
        rightChest.setCustomName(ChatColor.GOLD + tier.getDisplayName());
        leftChest.update(true, false);
        rightChest.update(true, false);

        // States are read again after update, because the earlier snapshots predate the name
        // change. On a joined pair, getInventory returns the combined inventory of both halves.
        Chest placedLeftChest = (Chest) left.getState();
        Chest placedRightChest = (Chest) right.getState();
        Inventory mergedInventory = placedLeftChest.getInventory();
        // A combined size different from the tier's expected size means the halves did not join.
        // The right half is then removed and the left half is filled as a lone chest.
        if (mergedInventory.getSize() != tier.getInventorySize()) {
            right.setType(Material.AIR, false);
            placedLeftChest = (Chest) left.getState();
            // getBlockInventory covers only this half, which is right for a chest standing alone.
            Inventory fallbackInventory = placedLeftChest.getBlockInventory();
            fallbackInventory.clear();
            fillInventory(fallbackInventory, createLoot(tier));

            DropData dropData = rememberDrop(tier, List.of(left.getLocation()));
            attachLabelMarker(dropData);
            return left.getLocation();
        }

        // Loot is spread over the combined inventory, so fillInventory may use slots from either
        // half.
        mergedInventory.clear();
        fillInventory(mergedInventory, createLoot(tier));

        DropData dropData = rememberDrop(tier, List.of(left.getLocation(), right.getLocation()));
        attachLabelMarker(dropData);
        return left.getLocation();
    }

    /**
     * Both halves face north. In Minecraft, a north-facing LEFT chest joins the block to its east
     * and a RIGHT chest joins the block to its west, so eastPair decides which block gets which
     * type.
     */
    private void applyDoubleChestData(Block first, Block second, boolean eastPair) {
        org.bukkit.block.data.type.Chest firstData = (org.bukkit.block.data.type.Chest) Bukkit.createBlockData(Material.CHEST);
        org.bukkit.block.data.type.Chest secondData = (org.bukkit.block.data.type.Chest) Bukkit.createBlockData(Material.CHEST);

        firstData.setFacing(BlockFace.NORTH);
        secondData.setFacing(BlockFace.NORTH);

        if (eastPair) {
            firstData.setType(org.bukkit.block.data.type.Chest.Type.LEFT);
            secondData.setType(org.bukkit.block.data.type.Chest.Type.RIGHT);
        } else {
            firstData.setType(org.bukkit.block.data.type.Chest.Type.RIGHT);
            secondData.setType(org.bukkit.block.data.type.Chest.Type.LEFT);
        }

        first.setBlockData(firstData, false);
        second.setBlockData(secondData, false);
    }

    /**
     * Chest is tested before Container because a chest also is a Container, and for a chest only
     * this block's half is wanted. Returns null for blocks without container state.
     */
    private Inventory getPlacedContainerInventory(Block block) {
        if (block.getState() instanceof Chest chest) {
            return chest.getBlockInventory();
        }
        if (block.getState() instanceof Barrel barrel) {
            return barrel.getInventory();
        }
        if (block.getState() instanceof ShulkerBox shulkerBox) {
            return shulkerBox.getInventory();
        }
        if (block.getState() instanceof Container container) {
            return container.getInventory();
        }
        return null;
    }

    /**
     * Stores one shared DropData under every block key and schedules its expiry. The returned
     * object is the same one the map holds, so setting the label later updates the map entry too.
     */
    private DropData rememberDrop(AirdropTier tier, List<Location> locations) {
        DropData data = new DropData(tier, locations);
        for (Location location : locations) {
            this.activeDrops.put(key(location), data);
        }

        // Runs once, DROP_EXPIRE_TICKS after placement, regardless of what happened to the drop in
        // the meantime.
        Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
            DropData active = this.activeDrops.get(key(locations.get(0)));
            // active is null once the drop has been broken or removed, and it is a different
            // object if a newer drop now occupies the same block; in both cases the task does
            // nothing. An opened drop is never expired.
            if (active != data || active.isOpened()) {
                return;
            }
            removeDropBlocks(active);
            for (Location location : locations) {
                this.activeDrops.remove(key(location));
            }
            broadcast(ChatColor.RED + "[AirDrops] " + ChatColor.GRAY + tier.getDisplayName() + " faded away because nobody claimed it.");
        }, DROP_EXPIRE_TICKS);

        return data;
    }

    /**
     * Leaves activeDrops alone; callers remove the keys themselves.
     */
    private void removeDropBlocks(DropData dropData) {
        removeLabelMarker(dropData);
        for (Location location : dropData.getBlockLocations()) {
            // Only positions that still hold a container are set to air, so a block placed there
            // later is not wiped.
            if (location.getBlock().getState() instanceof Container) {
                location.getBlock().setType(Material.AIR, false);
            }
        }
    }

    /**
     * Keeps at most one label per call by removing the current labels before spawning a new one.
     */
    private void attachLabelMarker(DropData dropData) {
        if (dropData == null || dropData.getBlockLocations().isEmpty()) {
            return;
        }
        removeLabelMarker(dropData);
        // The label sits over the centre of all blocks. For halves at (10, 64, 5) and (11, 64, 5),
        // the centre is (10.5, 64, 5) and the label goes to (11.0, 65.55, 5.5), midway above the
        // pair.
        TextDisplay labelMarker = spawnLabelDisplay(getDropCenter(dropData.getBlockLocations()).add(0.5, 1.55, 0.5), false);
        if (labelMarker != null) {
            dropData.addMarkerId(labelMarker.getUniqueId());
        }
    }

    /**
     * Entities are found by UUID. One that is no longer loaded or valid is skipped, and the ids
     * are cleared either way.
     */
    private void removeLabelMarker(DropData dropData) {
        if (dropData == null) {
            return;
        }
        for (UUID markerId : dropData.getMarkerIds()) {
            Entity marker = Bukkit.getEntity(markerId);
            if (marker != null && marker.isValid()) {
                marker.remove();
            }
        }
        dropData.clearMarkerIds();
    }

    /**
     * Returns null when the location has no world. The spawn callback sets everything up before
     * the entity enters the world.
     */
    private BlockDisplay spawnContainerDisplay(Location location, BlockData blockData, boolean falling) {
        World world = location.getWorld();
        if (world == null) {
            return null;
        }
        return world.spawn(location, BlockDisplay.class, display -> {
            configureDisplay(display, falling);
            display.setBlock(blockData);
            display.setGlowing(true);
            display.setGlowColorOverride(Color.ORANGE);
        });
    }

    /**
     * Billboard CENTER turns the text toward each viewer. Line width 120 keeps the short bold
     * label on one line.
     */
    private TextDisplay spawnLabelDisplay(Location location, boolean falling) {
        World world = location.getWorld();
        if (world == null) {
            return null;
        }
        return world.spawn(location, TextDisplay.class, display -> {
            configureDisplay(display, falling);
            display.setBillboard(Display.Billboard.CENTER);
            display.setAlignment(TextDisplay.TextAlignment.CENTER);
            display.setDefaultBackground(false);
            display.setShadowed(true);
            display.setSeeThrough(false);
            display.setLineWidth(120);
            display.setText(getAirdropLabel());
        });
    }

    /**
     * Settings shared by the falling block, the falling label and the resting label.
     */
    private void configureDisplay(Display display, boolean falling) {
        // Block light and sky light both at 15 render the display fully lit, even at night.
        display.setBrightness(new Display.Brightness(15, 15));
        display.setViewRange(96.0f);
        display.setInterpolationDelay(0);
        display.setInterpolationDuration(0);
        // A teleport duration of 1 makes the client interpolate each 0.45-block step of the fall;
        // a resting label jumps straight to its spot.
        display.setTeleportDuration(falling ? 1 : 0);
        display.setShadowRadius(0.0f);
        display.setShadowStrength(0.0f);
        display.setInvulnerable(true);
        // Non-persistent displays are not saved with their chunk, so a restart or chunk unload
        // leaves no stray displays. It also means a resting label can vanish while its drop is
        // still recorded.
        display.setPersistent(false);
        display.setSilent(true);
    }

    private void removeEntity(Entity entity) {
        if (entity != null && entity.isValid()) {
            entity.remove();
        }
    }

    /**
     * Returns the surface spot for the same x/z column, or the block-aligned preferred location
     * when that column has no safe ground.
     */
    private Location resolveLandingTarget(Location preferred) {
        World world = preferred.getWorld();
        if (world == null) {
            return preferred;
        }

        Location resolved = findSafeGround(world, preferred.getBlockX(), preferred.getBlockZ());
        if (resolved != null) {
            return resolved;
        }
        return preferred.getBlock().getLocation();
    }

    /**
     * Averages whole-block coordinates, so one block gives its own corner and two adjacent blocks
     * give the midpoint between their corners. Expects a non-empty list.
     */
    private Location getDropCenter(List<Location> locations) {
        Location first = locations.get(0);
        double x = 0;
        double y = 0;
        double z = 0;
        for (Location location : locations) {
            x += location.getBlockX();
            y += location.getBlockY();
            z += location.getBlockZ();
        }
        int size = locations.size();
        return new Location(first.getWorld(), x / size, y / size, z / size);
    }

    private String getAirdropLabel() {
        return ChatColor.GOLD.toString() + ChatColor.BOLD + "AIRDROP";
    }

    /**
     * Three fireworks detonate at 2, 4 and 6 ticks, around and just east and west of the landing
     * block.
     */
    private void launchLandingFireworks(Location target) {
        if (target == null) {
            return;
        }
        World world = target.getWorld();
        if (world == null) {
            return;
        }

        spawnInstantFirework(target.clone().add(0.5, 1.2, 0.5), Color.ORANGE, Color.YELLOW, FireworkEffect.Type.BALL_LARGE, 2L);
        spawnInstantFirework(target.clone().add(1.1, 1.25, 0.5), Color.WHITE, Color.ORANGE, FireworkEffect.Type.STAR, 4L);
        spawnInstantFirework(target.clone().add(-0.1, 1.25, 0.5), Color.YELLOW, Color.WHITE, FireworkEffect.Type.BURST, 6L);
    }

    /**
     * Detonated by a scheduled call rather than by flight, so the burst happens where the firework
     * was spawned.
     */
    private void spawnInstantFirework(Location location, Color primary, Color fade, FireworkEffect.Type type, long detonateDelayTicks) {
        World world = location.getWorld();
        if (world == null) {
            return;
        }

        Firework firework = world.spawn(location, Firework.class);
        FireworkMeta meta = firework.getFireworkMeta();
        meta.clearEffects();
        // Power 0 gives the shortest flight, and the scheduled detonate fires it even sooner.
        meta.setPower(0);
        meta.addEffect(FireworkEffect.builder()
                .with(type)
                .withColor(primary)
                .withFade(fade)
                .trail(true)
                .flicker(true)
                .build());
        firework.setFireworkMeta(meta);

        // Skipped if the firework has already gone, for example by exploding on its own.
        Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
            if (firework.isValid()) {
                firework.detonate();
            }
        }, detonateDelayTicks);
    }

    /**
     * Returns 1 only if at least one of the drop's keys was still in the map. A drop that has
     * already expired or been broken counts 0, and its blocks are not touched again.
     */
    private int removeDrop(DropData dropData) {
        if (dropData == null) {
            return 0;
        }

        boolean existed = false;
        for (Location blockLocation : dropData.getBlockLocations()) {
            // The |= keeps going through every location, so both halves of a double chest are
            // always removed from the map.
            existed |= this.activeDrops.remove(key(blockLocation)) != null;
        }
        if (!existed) {
            return 0;
        }

        removeDropBlocks(dropData);
        return 1;
    }

    /**
     * roll is 0..99: 0-44 gives FOOD_SUPPLY (45%), 45-79 gives IRON_GUARD_CACHE (35%) and 80-99
     * gives DIAMOND_STORM_CRATE (20%).
     */
    private AirdropTier randomTimedTier() {
        int roll = this.random.nextInt(100);
        if (roll < 45) {
            return AirdropTier.FOOD_SUPPLY;
        }
        if (roll < 80) {
            return AirdropTier.IRON_GUARD_CACHE;
        }
        return AirdropTier.DIAMOND_STORM_CRATE;
    }

    /**
     * New stacks are built on every call, so no two containers share ItemStack objects.
     */
    private Collection<ItemStack> createLoot(AirdropTier tier) {
        return switch (tier) {
            case FOOD_SUPPLY -> createFoodSupplyLoot();
            case IRON_GUARD_CACHE -> createIronGuardLoot();
            case DIAMOND_STORM_CRATE -> createDiamondStormLoot();
            case LEGEND_TASK_REWARD -> createLegendRewardLoot();
        };
    }

    /**
     * Always the same four stacks: 56 food items.
     */
    private Collection<ItemStack> createFoodSupplyLoot() {
        List<ItemStack> loot = new ArrayList<>();
        loot.add(new ItemStack(Material.COOKED_BEEF, 16));
        loot.add(new ItemStack(Material.COOKED_CHICKEN, 12));
        loot.add(new ItemStack(Material.COOKED_MUTTON, 12));
        loot.add(new ItemStack(Material.GOLDEN_CARROT, 16));
        return loot;
    }

    /**
     * Shuffling and then taking the first one or two gives one or two distinct random armour
     * pieces.
     */
    private Collection<ItemStack> createIronGuardLoot() {
        List<ItemStack> loot = new ArrayList<>();
        List<ItemStack> armorPieces = new ArrayList<>();
        armorPieces.add(enchant(armor(Material.IRON_HELMET), Enchantment.PROTECTION, 2));
        armorPieces.add(enchant(armor(Material.IRON_CHESTPLATE), Enchantment.PROTECTION, 2));
        armorPieces.add(enchant(armor(Material.IRON_LEGGINGS), Enchantment.PROTECTION, 2));
        armorPieces.add(enchant(armor(Material.IRON_BOOTS), Enchantment.PROTECTION, 2));
        Collections.shuffle(armorPieces, this.random);
        // nextInt(2) is 0 or 1, so armorCount is 1 or 2.
        int armorCount = 1 + this.random.nextInt(2);
        for (int i = 0; i < armorCount; i++) {
            loot.add(armorPieces.get(i));
        }

        loot.add(enchant(new ItemStack(Material.SHIELD), Enchantment.UNBREAKING, 2));
        loot.add(new ItemStack(Material.DIAMOND, 6));
        loot.add(new ItemStack(Material.ENDER_PEARL, 4));
        // The named paper is added only while the saved flag is false. Setting and saving the flag
        // right away means only the first Iron Guard loot rolled after that point gets it.
        if (!this.plugin.getConfig().getBoolean("state.sample-channel-paper-given", false)) {
            loot.add(namedItem(Material.PAPER, ChatColor.LIGHT_PURPLE.toString() + ChatColor.BOLD + this.plugin.getConfig().getString("messages.sample-channel-paper", "Subscribe to Sample Channel")));
            this.plugin.getConfig().set("state.sample-channel-paper-given", true);
            this.plugin.saveConfig();
        }
        return loot;
    }

    /**
     * Gives one or two distinct diamond armour pieces plus a fixed set of weapons and resources.
     */
    private Collection<ItemStack> createDiamondStormLoot() {
        List<ItemStack> loot = new ArrayList<>();
        List<ItemStack> armorPieces = new ArrayList<>();
        armorPieces.add(enchant(armor(Material.DIAMOND_HELMET), Enchantment.PROTECTION, 3));
        armorPieces.add(enchant(armor(Material.DIAMOND_CHESTPLATE), Enchantment.PROTECTION, 3));
        armorPieces.add(enchant(armor(Material.DIAMOND_LEGGINGS), Enchantment.PROTECTION, 3));
        armorPieces.add(enchant(armor(Material.DIAMOND_BOOTS), Enchantment.PROTECTION, 3));
        Collections.shuffle(armorPieces, this.random);
        int armorCount = 1 + this.random.nextInt(2);
        for (int i = 0; i < armorCount; i++) {
            loot.add(armorPieces.get(i));
        }

        loot.add(enchant(new ItemStack(Material.DIAMOND_SWORD), Enchantment.SHARPNESS, 4));
        loot.add(enchant(new ItemStack(Material.DIAMOND_PICKAXE), Enchantment.EFFICIENCY, 4));
        loot.add(new ItemStack(Material.DIAMOND, 12));
        loot.add(new ItemStack(Material.GOLDEN_APPLE, 10));
        return loot;
    }

    /**
     * Gives one or two netherite armour pieces, exactly one of the four tagged custom items, two
     * or three of five netherite tools, and two enchanted golden apples: at most seven stacks.
     */
    private Collection<ItemStack> createLegendRewardLoot() {
        List<ItemStack> loot = new ArrayList<>();
        List<ItemStack> armorPieces = new ArrayList<>();
        armorPieces.add(enchant(armor(Material.NETHERITE_HELMET), Enchantment.PROTECTION, 4));
        armorPieces.add(enchant(armor(Material.NETHERITE_CHESTPLATE), Enchantment.PROTECTION, 4));
        armorPieces.add(enchant(armor(Material.NETHERITE_LEGGINGS), Enchantment.PROTECTION, 4));
        armorPieces.add(enchant(armor(Material.NETHERITE_BOOTS), Enchantment.PROTECTION, 4));
        Collections.shuffle(armorPieces, this.random);
        int armorCount = 1 + this.random.nextInt(2);
        for (int i = 0; i < armorCount; i++) {
            loot.add(armorPieces.get(i));
        }

        List<ItemStack> customItems = new ArrayList<>();
        customItems.add(customEnchantedItem(
            Material.TOTEM_OF_UNDYING,
            ChatColor.GOLD.toString() + ChatColor.BOLD + "Aegis Totem",
            List.of(ChatColor.GRAY + "A last stand blessed by the sky"),
            Map.of(Enchantment.UNBREAKING, 3),
            ITEM_AEGIS_TOTEM
        ));
        customItems.add(customEnchantedItem(
            Material.NETHERITE_PICKAXE,
            ChatColor.AQUA.toString() + ChatColor.BOLD + "Skybreaker Pick",
            List.of(ChatColor.GRAY + "Cuts through stone like thunder"),
            Map.of(
                Enchantment.EFFICIENCY, 5,
                Enchantment.FORTUNE, 3,
                Enchantment.UNBREAKING, 3
            ),
            ITEM_SKYBREAKER_PICK
        ));
        customItems.add(customToken(
            "Sky King's Relic",
            ChatColor.GOLD + "Task reward from the gods",
            ITEM_SKY_KINGS_RELIC
        ));
        customItems.add(customNamedItem(
            Material.HEART_OF_THE_SEA,
            ChatColor.BLUE.toString() + ChatColor.BOLD + "Storm Core",
            List.of(ChatColor.GRAY + "A rare core pulled from the clouds"),
            ITEM_STORM_CORE
        ));

        // Shuffling and taking index 0 picks each custom item with equal chance.
        Collections.shuffle(customItems, this.random);
        loot.add(customItems.get(0));

        List<ItemStack> legendWeaponsAndTools = new ArrayList<>();
        legendWeaponsAndTools.add(enchant(new ItemStack(Material.NETHERITE_SWORD), Enchantment.SHARPNESS, 5));
        legendWeaponsAndTools.add(enchant(new ItemStack(Material.NETHERITE_AXE), Enchantment.EFFICIENCY, 5));
        legendWeaponsAndTools.add(enchant(new ItemStack(Material.NETHERITE_PICKAXE), Enchantment.FORTUNE, 3));
        legendWeaponsAndTools.add(enchant(new ItemStack(Material.NETHERITE_SHOVEL), Enchantment.EFFICIENCY, 5));
        legendWeaponsAndTools.add(enchant(new ItemStack(Material.NETHERITE_HOE), Enchantment.UNBREAKING, 3));
        Collections.shuffle(legendWeaponsAndTools, this.random);
        // toolCount is 2 or 3, always within the list of five.
        int toolCount = 2 + this.random.nextInt(2);
        for (int i = 0; i < toolCount; i++) {
            loot.add(legendWeaponsAndTools.get(i));
        }

        loot.add(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 2));
        return loot;
    }

    /**
     * Items land in random distinct slots. With more items than slots, the extras are silently
     * left out.
     */
    private void fillInventory(Inventory inventory, Collection<ItemStack> items) {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < inventory.getSize(); i++) {
            slots.add(i);
        }
        // For example, four food stacks in a barrel's 27 slots end up in four different random
        // slots.
        Collections.shuffle(slots, this.random);

        int index = 0;
        for (ItemStack item : items) {
            if (index >= slots.size()) {
                break;
            }
            inventory.setItem(slots.get(index++), item);
        }
    }

    private ItemStack armor(Material material) {
        return new ItemStack(material);
    }

    /**
     * addUnsafeEnchantment skips level and item-type checks, which is what allows Sharpness on a
     * hoe-free list and levels above vanilla limits. It changes the given stack and returns it.
     */
    private ItemStack enchant(ItemStack item, Enchantment enchantment, int level) {
        item.addUnsafeEnchantment(enchantment, level);
        return item;
    }

    /**
     * Does nothing to the stack if the material has no item meta.
     */
    private ItemStack namedItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The item is always an echo shard, and the name is always coloured light purple.
     */
    private ItemStack customToken(String name, String loreLine, String customId) {
        ItemStack item = new ItemStack(Material.ECHO_SHARD);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.LIGHT_PURPLE + name);
            meta.setLore(List.of(loreLine));
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            // This string tag, not the display name, is what hasCustomItemId checks, so renaming
            // the item keeps its power.
            meta.getPersistentDataContainer().set(this.customItemKey, PersistentDataType.STRING, customId);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack customNamedItem(Material material, String name, List<String> lore, String customId) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            meta.getPersistentDataContainer().set(this.customItemKey, PersistentDataType.STRING, customId);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Enchantments are added after customNamedItem has already applied its meta, so the id tag and
     * the lore stay in place.
     */
    private ItemStack customEnchantedItem(Material material, String name, List<String> lore, Map<Enchantment, Integer> enchants, String customId) {
        ItemStack item = customNamedItem(material, name, lore, customId);
        for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
            item.addUnsafeEnchantment(entry.getKey(), entry.getValue());
        }
        return item;
    }

    /**
     * Returns the first air block above solid ground, or null. It needs an overworld, solid ground
     * that is not liquid, and two air blocks above it.
     */
    private Location findSafeGround(World world, int x, int z) {
        if (world == null || world.getEnvironment() != World.Environment.NORMAL) {
            return null;
        }

        // The search starts at the highest block of the column and does not look below it for
        // caves.
        Block ground = world.getHighestBlockAt(x, z);
        // Steps down at most 8 blocks past non-solid or liquid blocks. Above water, for example,
        // it goes down to the solid floor, but the check on the block above then sees water
        // instead of air and rejects the column.
        for (int i = 0; i < 8 && (!ground.getType().isSolid() || ground.isLiquid()); i++) {
            ground = ground.getRelative(BlockFace.DOWN);
        }

        if (!ground.getType().isSolid() || ground.isLiquid()) {
            return null;
        }

        // Two air blocks are needed: one for the container and one for the space above it.
        Block above = ground.getRelative(BlockFace.UP);
        Block aboveTwo = above.getRelative(BlockFace.UP);
        if (!above.getType().isAir() || !aboveTwo.getType().isAir()) {
            return null;
        }

        return above.getLocation();
    }

    /**
     * Returns the first safe column found or null. Each attempt rolls new offsets on both axes, so
     * the same column can be tried twice.
     */
    private Location findSafeGroundAround(Location center, int minDistance, int maxDistance, int attempts) {
        World world = center.getWorld();
        if (world == null) {
            return null;
        }

        for (int i = 0; i < attempts; i++) {
            int offsetX = randomOffset(minDistance, maxDistance);
            int offsetZ = randomOffset(minDistance, maxDistance);
            Location target = findSafeGround(world, center.getBlockX() + offsetX, center.getBlockZ() + offsetZ);
            if (target != null) {
                return target;
            }
        }

        return null;
    }

    /**
     * Returns a value in -radius..radius with 0 replaced by 1, which makes 1 twice as likely as
     * any other value.
     */
    private int randomOffset(int radius) {
        int value = this.random.nextInt(radius * 2 + 1) - radius;
        return value == 0 ? 1 : value;
    }

    /**
     * Picks a distance in [min, max] and a random sign. For the task range 18..35,
     * 18 + nextInt(18) yields 18..35, so the offset is never within 18 blocks on that axis. When
     * min equals max, nextInt(1) is always 0.
     */
    private int randomOffset(int minDistance, int maxDistance) {
        int distance = minDistance + this.random.nextInt(maxDistance - minDistance + 1);
        return this.random.nextBoolean() ? distance : -distance;
    }

    private void broadcast(String message) {
        Bukkit.broadcastMessage(message);
    }

    /**
     * Does nothing if the location or its world is missing.
     */
    private void announceLanding(AirdropTier tier, Location location) {
        if (location == null || location.getWorld() == null) {
            return;
        }

        broadcast(ChatColor.GREEN + "[AirDrops] " + ChatColor.YELLOW + tier.getDisplayName() + ChatColor.WHITE + " landed at "
            + ChatColor.AQUA + "X: " + location.getBlockX() + ChatColor.WHITE + ", "
            + ChatColor.AQUA + "Y: " + location.getBlockY() + ChatColor.WHITE + ", "
            + ChatColor.AQUA + "Z: " + location.getBlockZ());
    }

    /**
     * The world UID plus the floored block coordinates, so any point inside a block maps to the
     * same key. The location must have a world.
     */
    private String key(Location location) {
        return location.getWorld().getUID() + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
    }

    /**
     * Only the first opening of a recorded drop does anything; later openings and non-drop
     * inventories return early.
     */
    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        // Virtual inventories have no location and are ignored.
        Location location = event.getInventory().getLocation();
        if (location == null) {
            return;
        }

        DropData dropData = this.activeDrops.get(key(location));
        if (dropData == null || dropData.isOpened()) {
            return;
        }

        // Marking the drop as opened makes the expiry task in rememberDrop skip it, so an opened
        // drop stays until it is broken or removed.
        dropData.setOpened(true);
        removeLabelMarker(dropData);

        // A one-time server-wide message, guarded by a flag saved to the config so that it
        // survives restarts.
        if (!this.plugin.getConfig().getBoolean("state.love-message-shown", false)) {
            Bukkit.broadcastMessage(ChatColor.LIGHT_PURPLE.toString() + ChatColor.BOLD + "Love from Maplewind");
            this.plugin.getConfig().set("state.love-message-shown", true);
            this.plugin.saveConfig();
        }

        for (Location blockLocation : dropData.getBlockLocations()) {
            this.activeDrops.put(key(blockLocation), dropData);
        }
    }

    /**
     * Storm Core is checked before the relic, and an item carries only one id, so one click
     * triggers at most one power.
     */
    @EventHandler
    public void onCustomItemUse(PlayerInteractEvent event) {
        // Only main-hand events are handled, so an item held in the off hand does nothing here.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        ItemStack item = event.getItem();
        if (hasCustomItemId(item, ITEM_STORM_CORE)) {
            // Cancelling keeps the click from also doing its normal interaction, even while the
            // power is on cooldown.
            event.setCancelled(true);
            useStormCore(event.getPlayer());
            return;
        }
        if (hasCustomItemId(item, ITEM_SKY_KINGS_RELIC)) {
            event.setCancelled(true);
            useSkyKingsRelic(event.getPlayer());
        }
    }

    /**
     * Adds extra effects when a player is saved by a tagged totem. The vanilla resurrection itself
     * is left as it is.
     */
    @EventHandler
    public void onCustomTotemUse(EntityResurrectEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // The hand comes from the event and the item is read now, before the totem is used up. A
        // null hand leaves usedTotem null, which hasCustomItemId rejects.
        ItemStack usedTotem = null;
        if (event.getHand() == EquipmentSlot.HAND) {
            usedTotem = player.getInventory().getItemInMainHand();
        } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
            usedTotem = player.getInventory().getItemInOffHand();
        }

        if (!hasCustomItemId(usedTotem, ITEM_AEGIS_TOTEM)) {
            return;
        }

        // Run one tick later because vanilla resurrection clears the player's effects after this
        // event. Effects added now would be wiped.
        Bukkit.getScheduler().runTask(this.plugin, () -> {
            player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 20 * 18, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 20 * 10, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 20 * 12, 0));
            player.sendMessage(ChatColor.GOLD + "Aegis Totem protected you with extra power.");
            player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation().add(0, 1, 0), 40, 0.5, 0.8, 0.5, 0.0);
            player.playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);
        });
    }

    /**
     * Fires on every hit with the relic in the main hand, with no cooldown; the lightning is only
     * a visual effect.
     */
    @EventHandler
    public void onSkyKingsRelicHit(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity)) {
            return;
        }
        if (!hasCustomItemId(player.getInventory().getItemInMainHand(), ITEM_SKY_KINGS_RELIC)) {
            return;
        }

        rainRelicLightning(event.getEntity().getLocation());
        player.sendMessage(ChatColor.LIGHT_PURPLE + "Sky King's Relic called lightning on your target.");
    }

    /**
     * Works with any block type: every break with the pick grants Haste II for six seconds, and
     * some ores may give a bonus drop.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onSkybreakerMine(BlockBreakEvent event) {
        // This handler does not set ignoreCancelled, so it checks for cancellation itself. At
        // MONITOR priority the result is final.
        if (event.isCancelled()) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack tool = player.getInventory().getItemInMainHand();
        if (!hasCustomItemId(tool, ITEM_SKYBREAKER_PICK)) {
            return;
        }

        player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 20 * 6, 1, true, false, true));

        ItemStack extraDrop = getExtraSkybreakerDrop(event.getBlock().getType());
        // A 35% chance per matching block; for example, deepslate copper then drops 2 extra raw
        // copper at the block's centre.
        if (extraDrop != null && this.random.nextDouble() < 0.35) {
            event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation().add(0.5, 0.5, 0.5), extraDrop);
            player.sendMessage(ChatColor.AQUA + "Skybreaker Pick pulled extra loot from the block.");
            player.getWorld().spawnParticle(Particle.CRIT, event.getBlock().getLocation().add(0.5, 0.5, 0.5), 12, 0.25, 0.25, 0.25, 0.02);
        }
    }

    /**
     * Breaking either half drops tracking of the whole drop. The expiry task later finds no entry
     * and does nothing.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Only the label is removed here. The broken block drops its contents as usual, and the
        // other half of a double chest stays in the world.
        DropData dropData = this.activeDrops.remove(key(event.getBlock().getLocation()));
        if (dropData == null) {
            return;
        }
        removeLabelMarker(dropData);
        for (Location blockLocation : dropData.getBlockLocations()) {
            this.activeDrops.remove(key(blockLocation));
        }
    }

    /**
     * Null items and items without meta never match. Comparing expectedId.equals(value) also
     * handles a missing tag safely.
     */
    private boolean hasCustomItemId(ItemStack item, String expectedId) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        String value = item.getItemMeta().getPersistentDataContainer().get(this.customItemKey, PersistentDataType.STRING);
        return expectedId.equals(value);
    }

    /**
     * The cooldown is per player UUID and kept in memory only.
     */
    private void useStormCore(Player player) {
        long now = System.currentTimeMillis();
        // A player with no entry gets 0, so their first use always passes.
        long readyAt = this.stormCoreCooldowns.getOrDefault(player.getUniqueId(), 0L);
        if (now < readyAt) {
            player.sendMessage(ChatColor.RED + "Storm Core cooldown: " + formatCooldown(readyAt - now));
            return;
        }

        this.stormCoreCooldowns.put(player.getUniqueId(), now + STORM_CORE_COOLDOWN_MS);
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 * 20, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 20 * 20, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 20 * 8, 0));
        player.getWorld().strikeLightningEffect(player.getLocation());
        player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, player.getLocation().add(0, 1, 0), 45, 0.7, 0.8, 0.7, 0.02);
        player.playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.7f, 1.3f);
        player.sendMessage(ChatColor.AQUA + "Storm Core unleashed a burst of speed and storm energy.");
    }

    /**
     * Same cooldown pattern as useStormCore but with a 120-second period: Strength II for 18 s,
     * Regeneration II for 10 s and Absorption II for 20 s.
     */
    private void useSkyKingsRelic(Player player) {
        long now = System.currentTimeMillis();
        long readyAt = this.relicCooldowns.getOrDefault(player.getUniqueId(), 0L);
        if (now < readyAt) {
            player.sendMessage(ChatColor.RED + "Sky King's Relic cooldown: " + formatCooldown(readyAt - now));
            return;
        }

        this.relicCooldowns.put(player.getUniqueId(), now + RELIC_COOLDOWN_MS);
        player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 20 * 18, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 20 * 10, 1));
        player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 20 * 20, 1));
        player.getWorld().spawnParticle(Particle.END_ROD, player.getLocation().add(0, 1, 0), 30, 0.6, 0.8, 0.6, 0.02);
        player.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THUNDER, 0.8f, 1.4f);
        player.sendMessage(ChatColor.LIGHT_PURPLE + "Sky King's Relic filled you with royal power.");
    }

    /**
     * Strikes 4 or 5 visual-only lightning bolts around the target's position at the moment of the
     * hit.
     */
    private void rainRelicLightning(Location targetLocation) {
        World world = targetLocation.getWorld();
        if (world == null) {
            return;
        }

        int strikeCount = 4 + this.random.nextInt(2);
        for (int i = 0; i < strikeCount; i++) {
            // Strikes run 2 ticks apart (0, 2, 4, 6 and maybe 8). Offsets are rolled inside each
            // task, so every bolt lands at a different random spot within ±1.3 blocks on x and z.
            Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
                double offsetX = this.random.nextDouble() * 2.6 - 1.3;
                double offsetZ = this.random.nextDouble() * 2.6 - 1.3;
                Location strikeLocation = targetLocation.clone().add(offsetX, 0, offsetZ);
                world.strikeLightningEffect(strikeLocation);
                world.spawnParticle(Particle.ELECTRIC_SPARK, strikeLocation.clone().add(0, 1, 0), 20, 0.4, 0.8, 0.4, 0.03);
            }, i * 2L);
        }
    }

    /**
     * Seconds are rounded down with a minimum of 1. For example, 90 000 ms gives "1m 30s", 59 500
     * ms gives "59s" and 400 ms gives "1s".
     */
    private String formatCooldown(long millis) {
        long totalSeconds = Math.max(1L, millis / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }

    /**
     * Returns null for any block without an entry, which disables the bonus. Normal and deepslate
     * ores give the same extra item.
     */
    private ItemStack getExtraSkybreakerDrop(Material material) {
        return switch (material) {
            case COAL_ORE, DEEPSLATE_COAL_ORE -> new ItemStack(Material.COAL, 1);
            case IRON_ORE, DEEPSLATE_IRON_ORE -> new ItemStack(Material.RAW_IRON, 1);
            case GOLD_ORE, DEEPSLATE_GOLD_ORE -> new ItemStack(Material.RAW_GOLD, 1);
            case COPPER_ORE, DEEPSLATE_COPPER_ORE -> new ItemStack(Material.RAW_COPPER, 2);
            case DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE -> new ItemStack(Material.DIAMOND, 1);
            case EMERALD_ORE, DEEPSLATE_EMERALD_ORE -> new ItemStack(Material.EMERALD, 1);
            case LAPIS_ORE, DEEPSLATE_LAPIS_ORE -> new ItemStack(Material.LAPIS_LAZULI, 4);
            case REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE -> new ItemStack(Material.REDSTONE, 4);
            case NETHER_QUARTZ_ORE -> new ItemStack(Material.QUARTZ, 1);
            case NETHER_GOLD_ORE -> new ItemStack(Material.GOLD_NUGGET, 4);
            default -> null;
        };
    }
}

package me.melvetix.airdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.melvetix.airdrops.drop.AirdropManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.junit.jupiter.api.Test;

class AirdropTest extends StandInServerTest {
    /**
     * Reads the fifth line of the status reply, "Active drops: N"; if those lines are reordered or
     * the prefix changes, parseInt throws.
     */
    private int activeDrops() {
        return Integer.parseInt(console("airdrops time").get(4).replace("Active drops: ", ""));
    }

    @Test
    void manualDropFallsThenLandsFortyBlocksOutAsItsTiersContainer() {
        server.runLine("join digger");
        // digger joined without op, so even spawning is refused.
        assertEquals(List.of("You do not have permission to use this command."), as(server.getPlayerExact("digger"), "/airdrops spawn"));
        Player miner = op("miner");
        assertTrue(as(miner, "/airdrops spawn").contains("Random airdrop spawned near you."));
        assertTrue(broadcast(" is coming from the sky..."));
        tick(61);
        BlockDisplay crate = entities(BlockDisplay.class).get(0);
        TextDisplay label = entities(TextDisplay.class).get(0);
        // After 61 ticks the drop is still falling: the crate must be at exactly 82.55 (65 + 18 -
        // 0.45) and its label 1.35 above it. Any change to the start height or fall speed fails
        // these checks; the 1e-9 tolerance only absorbs floating-point error.
        assertEquals(65 + 18 - 0.45, crate.getLocation().getY(), 1e-9);
        assertEquals(crate.getLocation().getY() + 1.35, label.getLocation().getY(), 1e-9);
        assertTrue(label.getText().contains("AIRDROP"));
        // awaitLanding clears the console before ticking, and once the drop lands the falling
        // display must be gone.
        assertNotNull(awaitLanding(null));
        assertFalse(crate.isValid());
        // Clears the manual drop so the tier loop starts with no active drops.
        console("airdrops remove all");
        for (String tier : List.of("Survival Supply", "Raider Cache", "War Chest")) {
            // spawn may spawn and remove several drops before one of this tier lands.
            Block block = spawn(miner, tier);
            Material loot = switch (tier) {
                case "Survival Supply" -> Material.COOKED_BEEF;
                case "Raider Cache" -> Material.SHIELD;
                default -> Material.DIAMOND_SWORD;
            };
            // The landing lies 40 blocks from the player on both horizontal axes, with either
            // sign, at Y 65.
            assertEquals(List.of(40, 65, 40), List.of(Math.abs(block.getX()), block.getY(), Math.abs(block.getZ())));
            // Survival Supply is a barrel and the other two tiers are chests. Only War Chest adds
            // a second chest to the east, which gives 54 slots instead of 27.
            assertEquals(loot == Material.COOKED_BEEF ? Material.BARREL : Material.CHEST, block.getType());
            assertEquals(loot == Material.DIAMOND_SWORD ? Material.CHEST : Material.AIR, block.getRelative(BlockFace.EAST).getType());
            assertEquals("\u00A76" + tier, ((Container) block.getState()).getCustomName());
            assertEquals(loot == Material.DIAMOND_SWORD ? 54 : 27, inventory(block).getSize());
            assertTrue(items(block).stream().anyMatch(item -> item.getType() == loot));
            // These counts cover the whole world: three fireworks and one label for the drop that
            // just landed. They rely on earlier drops and their entities being gone.
            assertEquals(3, entities(Firework.class).size());
            assertEquals(1, entities(TextDisplay.class).size());
            assertTrue(broadcast(tier + " landed at X: " + block.getX() + ", Y: 65, Z: " + block.getZ()));
            assertEquals(1, activeDrops());
            // Removing at the end of each pass keeps activeDrops at 1 on the next pass.
            console("airdrops remove all");
        }
    }

    @Test
    void timedDropComesFiveMinutesAfterEnableNearAnOverworldPlayer() throws Exception {
        // Reads the plugin's private manager and its nextTimedDropAt deadline by reflection, so
        // renaming either field breaks this test.
        Field managerField = AirDropsPlugin.class.getDeclaredField("airdropManager");
        managerField.setAccessible(true);
        Field deadline = AirdropManager.class.getDeclaredField("nextTimedDropAt");
        deadline.setAccessible(true);
        Object manager = managerField.get(server.getPluginManager().getPlugin("AirDrops"));
        // Just after enable the deadline is more than 299 seconds away, which is five minutes less
        // a second of slack.
        assertTrue(deadline.getLong(manager) - System.currentTimeMillis() > 299_000L);
        // Moving the deadline to now makes the timed drop due without waiting five minutes.
        deadline.setLong(manager, System.currentTimeMillis());
        Player miner = op("miner");
        // With the only player in the nether, 200 ticks pass without a drop, so timed drops need
        // an overworld player.
        miner.teleport(new Location(server.getWorld("world_nether"), 0.5, 65, 0.5));
        tick(200);
        assertFalse(broadcast("coming from the sky"));
        miner.teleport(new Location(world, 100.5, 65, 0.5));
        tick(200);
        assertTrue(broadcast("coming from the sky near"));
        Block block = awaitLanding(null);
        // The player stands at X 100.5; subtracting 100 turns the block X back into the 40-block
        // offset.
        assertEquals(List.of(40, 40), List.of(Math.abs(block.getX() - 100), Math.abs(block.getZ())));
    }

    @Test
    void unopenedDropFadesFourMinutesAfterLanding() {
        // spawn returns on the landing tick, so the fade count starts there.
        Block block = spawn(op("miner"), null);
        // 4799 ticks is one short of 4800, four minutes at 20 ticks a second. The drop must still
        // stand now and vanish on the next tick.
        tick(4799);
        assertTrue(block.getState() instanceof Container);
        tick(1);
        assertTrue(broadcast("faded away because nobody claimed it."));
        assertEquals(Material.AIR, block.getType());
        assertEquals(List.of(), entities(TextDisplay.class));
        assertEquals(0, activeDrops());
    }

    @Test
    void openingADropKeepsItAndSaysLoveOnceEver() throws Exception {
        Player miner = op("miner");
        Block first = spawn(miner, null);
        Block second = spawn(miner, null);
        // Opening the first drop broadcasts the love message, removes that drop's label (one of
        // two remains) and writes the flag to config.yml.
        fire(new InventoryOpenEvent(miner, inventory(first)));
        assertTrue(broadcast("Love from Maplewind"));
        assertEquals(1, entities(TextDisplay.class).size());
        assertTrue(Files.readString(folder.toPath().resolve("plugins/AirDrops/config.yml")).contains("love-message-shown: true"));
        // Clearing the log means the next broadcast check sees only what the second opening
        // prints.
        server.getConsoleSender().getMessages().clear();
        fire(new InventoryOpenEvent(miner, inventory(second)));
        assertFalse(broadcast("Love from Maplewind"));
        // A full fade period later both opened drops still stand and stay tracked, so opening
        // stops the fade.
        tick(4800);
        assertTrue(first.getState() instanceof Container);
        assertEquals(2, activeDrops());
    }

    @Test
    void breakingEitherHalfUntracksTheWholeDrop() {
        Block left = spawn(op("miner"), "War Chest");
        // Protection cancels breaks of the left half only, and a cancelled break must leave the
        // drop tracked with its label.
        protect(left);
        fire(new BlockBreakEvent(left, server.getPlayerExact("miner")));
        assertEquals(1, activeDrops());
        assertEquals(1, entities(TextDisplay.class).size());
        // Breaking the unprotected east half is allowed and untracks the whole drop, label
        // included.
        BlockBreakEvent event = new BlockBreakEvent(left.getRelative(BlockFace.EAST), server.getPlayerExact("miner"));
        fire(event);
        assertFalse(event.isCancelled());
        assertEquals(0, activeDrops());
        assertEquals(List.of(), entities(TextDisplay.class));
        // An untracked drop no longer fades, so the left chest outlasts the fade time.
        tick(4800);
        assertFalse(broadcast("faded away"));
        assertEquals(Material.CHEST, left.getType());
    }

    @Test
    void removeTakesTheNearestDropOrAllAndDisableClearsTheBlocks() throws Exception {
        Player miner = op("miner");
        assertEquals(List.of("No active airdrop found near you."), as(miner, "/airdrops remove"));
        Block far = spawn(miner, null);
        Block near = spawn(miner, null);
        // Standing on near makes it the nearest drop, so far must survive.
        miner.teleport(near.getLocation());
        assertEquals(List.of("Removed the nearest active airdrop."), as(miner, "/airdrops remove"));
        assertEquals(Material.AIR, near.getType());
        assertTrue(far.getState() instanceof Container);
        // From the nether no drop counts as near, but remove all still takes the overworld one.
        miner.teleport(new Location(server.getWorld("world_nether"), 0, 65, 0));
        assertEquals(List.of("No active airdrop found near you."), as(miner, "/airdrops remove"));
        assertEquals(List.of("Removed 1 active airdrop(s)."), as(miner, "/airdrops remove all"));
        assertEquals(Material.AIR, far.getType());
        miner.teleport(new Location(world, 0.5, 65, 0.5));
        Block last = spawn(miner, null);
        // Stopping the server disables the plugin, which must clear the block of any drop still
        // active.
        console("stop");
        assertEquals(Material.AIR, last.getType());
    }

    @Test
    void theOneTimePaperIsNamedFromConfigAndFlaggedUnderTheKeyThatConfigShows() throws Exception {
        Path file = folder.toPath().resolve("plugins/AirDrops/config.yml");
        // Replaces the channel name inside the quoted paper value and leaves the rest of
        // config.yml as bundled.
        Files.writeString(file, Files.readString(file).replace("Sample Channel\"", "Test Channel\""));
        console("airdrops reload");
        Player miner = op("miner");
        // The first Raider Cache carries a paper named from the reloaded value.
        List<String> names = items(spawn(miner, "Raider Cache")).stream().map(StandInServerTest::name).toList();
        assertTrue(names.contains("Subscribe to Test Channel"), names.toString());
        // The status label still reads Sample Channel after the edit, so it does not follow the
        // configured name, while the given flag is now true.
        assertEquals("Sample Channel paper given: true", console("airdrops config").get(4));
        // A second Raider Cache gets no paper at all.
        assertFalse(items(spawn(miner, "Raider Cache")).stream().anyMatch(item -> item.getType() == Material.PAPER));
        console("stop");
        // Restarting on the same folder must show the flag kept in the saved config; reassigning
        // server points the helpers at the new one.
        server = Server.start(folder);
        assertEquals("Sample Channel paper given: true", console("airdrops config").get(4));
    }
}

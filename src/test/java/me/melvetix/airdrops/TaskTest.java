/*
 * Checks the task cycle and progress counting. The cycle runs by ticking the scheduler from
 * enable: a warning 10 seconds ahead, then a new task every 12000 ticks, restarted by a manual
 * start. Progress tests start a chosen task type, fire counting and non-counting events, and read
 * the count from the player's /airdrops task reply.
 */
package me.melvetix.airdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.melvetix.airdrops.task.TaskType;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.junit.jupiter.api.Test;

class TaskTest extends StandInServerTest {
    private long newTasks() {
        // Counts new-task broadcasts in the console log. These tests never clear it, so the count
        // is cumulative.
        return server.getConsoleSender().getMessages().stream().filter(line -> line.startsWith("[Tasks] New task: ")).count();
    }

    @Test
    void theCycleWarnsThenStartsATaskEveryTwelveThousandTicks() {
        server.runLine("join miner");
        Player miner = server.getPlayerExact("miner");
        // 11800 ticks is 200 ticks, 10 seconds, before the first task at 12000; nothing is sent
        // before then.
        tick(11799);
        assertEquals(List.of(), miner.getMessages());
        tick(1);
        assertEquals(List.of("Title: Warning / New task starts in 10 seconds", "[Tasks] A new overworld task starts in 10 seconds."), miner.getMessages());
        tick(199);
        assertEquals(0, newTasks());
        tick(1);
        assertEquals(1, newTasks());
        assertTrue(miner.getMessages().get(3).startsWith("Title: New Task / "));
        // The next task follows 12000 ticks after the first.
        tick(12000);
        assertEquals(2, newTasks());
    }

    @Test
    void taskStartStartsATaskAtOnceAndRestartsTheCycle() {
        tick(6000);
        // At tick 6000 a manual start both starts a task and restarts the countdown. The next
        // timed task therefore comes at 18000, not 12000.
        assertTrue(as(op("miner"), "/airdrops task start").contains("Started a new task."));
        assertEquals(1, newTasks());
        tick(6000);
        assertEquals(1, newTasks());
        tick(6000);
        assertEquals(2, newTasks());
    }

    @Test
    void progressCountsOnlyTheTasksOwnOverworldActions() {
        Player miner = op("miner");
        Location nether = new Location(server.getWorld("world_nether"), 0.5, 65, 0.5);
        assertEquals(List.of("No active task right now."), as(miner, "/airdrops task"));
        startTask(TaskType.MINE_IRON);
        act(miner, TaskType.MINE_IRON);
        // The last message reports progress after one counted break.
        assertEquals("Task progress: 1/16 for Mine 16 iron ore", miner.getMessages().get(miner.getMessages().size() - 1));
        Block coal = world.getBlockAt(5, 70, 5);
        coal.setType(Material.COAL_ORE, false);
        // Coal ore does not count for the iron task.
        fire(new BlockBreakEvent(coal, miner));
        // Protects the spot act uses for a player at block X 0 (0 + 2), so the next break is
        // cancelled and must not count.
        protect(world.getBlockAt(2, 70, 0));
        act(miner, TaskType.MINE_IRON);
        miner.teleport(nether);
        // Breaks in the nether do not count either, so progress stays at 1.
        act(miner, TaskType.MINE_IRON);
        assertEquals(List.of("Active task: Mine 16 iron ore | Progress: 1/16"), as(miner, "/airdrops task"));

        miner.teleport(new Location(world, 0.5, 65, 0.5));
        startTask(TaskType.KILL_ZOMBIES);
        act(miner, TaskType.KILL_ZOMBIES);
        // A zombie death with no killer and a skeleton killed by the player both leave the count
        // at 1.
        fire(new EntityDeathEvent(world.spawnEntity(miner.getLocation(), EntityType.ZOMBIE)));
        LivingEntity skeleton = world.spawnEntity(miner.getLocation(), EntityType.SKELETON);
        skeleton.setKiller(miner);
        fire(new EntityDeathEvent(skeleton));
        assertEquals(List.of("Active task: Kill 8 zombies | Progress: 1/8"), as(miner, "/airdrops task"));

        startTask(TaskType.CATCH_FISH);
        // Only the CAUGHT_FISH state counts; FISHING does not.
        fire(new PlayerFishEvent(miner, PlayerFishEvent.State.FISHING));
        act(miner, TaskType.CATCH_FISH);
        miner.teleport(nether);
        act(miner, TaskType.CATCH_FISH);
        assertEquals(List.of("Active task: Catch 6 fish | Progress: 1/6"), as(miner, "/airdrops task"));
    }

    @Test
    void reachingTheTargetCompletesTheTaskAndBringsTheMythicRewardCrate() {
        Player miner = op("miner");
        // completeTask returns the landed crate; the finished task is still the one reported.
        Block crate = completeTask(miner);
        TaskType task = activeTask();
        assertTrue(miner.getMessages().contains("Title: Task Complete / Reward drop incoming"));
        assertTrue(miner.getMessages().contains("miner completed the task " + task.getDisplayName()));
        assertEquals(Material.BLUE_SHULKER_BOX, crate.getType());
        // The crate's absolute X and Z must each fall between 18 and 35.
        assertTrue(Math.abs(crate.getX()) >= 18 && Math.abs(crate.getX()) <= 35, "x " + crate.getX());
        assertTrue(Math.abs(crate.getZ()) >= 18 && Math.abs(crate.getZ()) <= 35, "z " + crate.getZ());
        assertEquals(27, inventory(crate).getSize());
        // Exactly one of the four custom items is in the crate.
        assertEquals(1, items(crate).stream().map(StandInServerTest::name)
                .filter(List.of("Aegis Totem", "Skybreaker Pick", "Sky King's Relic", "Storm Core")::contains).count());
        miner.getMessages().clear();
        // Further actions on a completed task send nothing.
        act(miner, task);
        assertEquals(List.of(), miner.getMessages());
        String target = "/" + task.getTargetAmount();
        assertTrue(as(miner, "/airdrops task").get(0).startsWith("Task complete: "));
        // Starting the same task type again resets progress to zero.
        startTask(task);
        assertTrue(as(miner, "/airdrops task").get(0).endsWith("Progress: 0" + target));
    }
}

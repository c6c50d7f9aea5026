/*
 * Checks the /airdrops command surface: help, status, the config display and reload, what the
 * console may not do, manual task starts, permissions and tab completion. Replies are compared
 * line by line, so the wording and order of each message are part of what is tested.
 */
package me.melvetix.airdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandTest extends StandInServerTest {
    /**
     * The full help. Non-ops see only its first three lines: the heading, time and task.
     */
    private static final List<String> ADMIN_HELP = List.of("AirDrops commands:", "/airdrops time", "/airdrops task",
            "/airdrops spawn", "/airdrops remove", "/airdrops remove all", "/airdrops task start", "/airdrops config", "/airdrops reload");

    @Test
    void helpShowsAdminLinesOnlyToAdmins() {
        assertEquals(ADMIN_HELP, console("airdrops"));
        // An unknown subcommand falls back to the help.
        assertEquals(ADMIN_HELP, console("airdrops foo"));
        server.runLine("join miner");
        Player miner = server.getPlayerExact("miner");
        assertEquals(ADMIN_HELP.subList(0, 3), as(miner, "/airdrops"));
        server.runLine("op miner");
        assertEquals(ADMIN_HELP, as(miner, "/airdrops"));
    }

    @Test
    void timeShowsBothCountdownsTheTaskAndTheDrops() {
        List<String> time = console("airdrops time");
        // The patterns allow one second of drift between enable and the query. The starting
        // intervals are five and ten minutes.
        assertTrue(time.get(1).matches("Next airdrop in: (4m 59s|5m 0s)"), time.get(1));
        assertTrue(time.get(2).matches("Next task in: (9m 59s|10m 0s)"), time.get(2));
        assertEquals(List.of("Active task: No active task yet", "Active drops: 0"), time.subList(3, 5));
    }

    @Test
    void configShowsTheBundledValuesAndReloadRereadsTheFile() throws Exception {
        Path file = folder.toPath().resolve("plugins/AirDrops/config.yml");
        // The written config.yml must equal the bundled resource exactly, both read with the
        // default charset.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(file));
        assertEquals(List.of("AirDrops config:", "Airdrop interval: 5 minute(s)", "Task interval: 10 minute(s)",
                "Sample Channel paper: Subscribe to Sample Channel", "Sample Channel paper given: false", "Love message shown: false"),
                console("airdrops config"));
        // Changing the file on disk has no effect until reload rereads it.
        Files.writeString(file, Files.readString(file).replace("interval-minutes: 5", "interval-minutes: 7"));
        assertEquals(List.of("AirDrops config reloaded."), console("airdrops reload"));
        assertEquals("Airdrop interval: 7 minute(s)", console("airdrops config").get(1));
    }

    @Test
    void consoleIsToldWhatItCannotDo() {
        assertEquals(List.of("Only players can use /airdrops spawn."), console("airdrops spawn"));
        // The console may also type a leading slash. Bare remove is refused there, and the reply
        // points to remove all.
        assertEquals(List.of("Console must use /airdrops remove all."), console("/airdrops remove"));
        assertEquals(List.of("Removed 0 active airdrop(s)."), console("airdrops remove all"));
        // An unknown task argument prints the usage instead of acting.
        assertEquals(List.of("Usage: /airdrops task", "Admin: /airdrops task start"), console("airdrops task stop"));
    }

    @Test
    void taskStartIsBroadcastAndNamedByTaskAndTime() {
        List<String> started = console("airdrops task start");
        // The task name is cut from the broadcast line, which the console also receives.
        String task = started.get(0).replace("[Tasks] New task: ", "");
        assertEquals("Started a new task.", started.get(1));
        assertEquals(List.of("Active task: " + task), console("airdrops task"));
        List<String> time = console("airdrops time");
        assertEquals("Active task: " + task, time.get(3));
        // Starting a task resets the task countdown to the full ten minutes.
        assertTrue(time.get(2).matches("Next task in: (9m 59s|10m 0s)"), time.get(2));
    }

    @Test
    void nonOpsMayOnlyViewTimeAndTask() {
        server.runLine("join miner");
        Player miner = server.getPlayerExact("miner");
        assertEquals(List.of("You do not have permission to use this command."), as(miner, "/airdrops config"));
        assertEquals(List.of("You do not have permission to start tasks."), as(miner, "/airdrops task start"));
        assertEquals("AirDrops status:", as(miner, "/airdrops time").get(0));
        server.runLine("op miner");
        // A player's reply adds progress, unlike the console's. The target here is built from the
        // digits of the display name, e.g. "Mine 16 iron ore" gives 16.
        String task = startTask(null).getDisplayName();
        assertEquals(List.of("Active task: " + task + " | Progress: 0/" + task.replaceAll("\\D", "")), as(miner, "/airdrops task"));
    }

    @Test
    void tabCompletionFollowsThePermission() {
        Command command = server.getPluginCommand("airdrops");
        server.runLine("join miner");
        Player miner = server.getPlayerExact("miner");
        // Non-ops are offered only time and task, yet remove still completes to all. task offers
        // them nothing, since start is for admins.
        assertEquals(List.of("time", "task"), command.tabComplete(miner, "airdrops", new String[] {""}));
        assertEquals(List.of("all"), command.tabComplete(miner, "airdrops", new String[] {"remove", ""}));
        assertEquals(List.of(), command.tabComplete(miner, "airdrops", new String[] {"task", ""}));
        server.runLine("op miner");
        assertEquals(List.of("time", "spawn", "remove", "task", "config", "reload"), command.tabComplete(miner, "airdrops", new String[] {""}));
        // Subcommands match regardless of case ("TASK"), and the last argument filters by prefix
        // ("s" gives start).
        assertEquals(List.of("start"), command.tabComplete(miner, "airdrops", new String[] {"TASK", "s"}));
    }
}

// Stand-in (stubs/) for the Bukkit API: a command that plugin.yml declares, run through the
// executor and tab completer that its plugin sets.
package org.bukkit.command;

import java.util.List;

public class Command {
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(final CommandExecutor commandExecutor) {
        this.executor = commandExecutor;
    }

    public void setTabCompleter(final TabCompleter completer) {
        this.tabCompleter = completer;
    }

    public boolean execute(final CommandSender sender, final String label, final String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) {
        return tabCompleter.onTabComplete(sender, this, alias, args);
    }
}

// Stand-in (stubs/) for the server console: it holds every permission, and prints what it is
// sent with colour codes stripped, keeping it too.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(final String message) {
        String text = ChatColor.stripColor(message);
        messages.add(text);
        System.out.println(text);
    }

    @Override
    public boolean hasPermission(final String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    public List<String> getMessages() {
        return messages;
    }
}

// Stand-in (stubs/) for the Bukkit API: a player who joined the stand-in server. What it is sent
// goes to the console with colour codes stripped, and the player keeps it. Sounds change nothing.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {
    private final List<String> messages = new ArrayList<>();
    private boolean op;

    public Player(final String name, final Location location) {
        super(name);
        teleport(location);
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    public void setOp(final boolean value) {
        this.op = value;
    }

    @Override
    public boolean hasPermission(final String permission) {
        return switch (Bukkit.getServer().getPermissionDefault(permission)) {
            case "true" -> true;
            case "op" -> op;
            default -> false;
        };
    }

    @Override
    public void sendMessage(final String message) {
        receive(ChatColor.stripColor(message));
    }

    public void sendTitle(final String title, final String subtitle, final int fadeIn, final int stay, final int fadeOut) {
        receive("Title: " + ChatColor.stripColor(title) + " / " + ChatColor.stripColor(subtitle));
    }

    private void receive(final String text) {
        messages.add(text);
        System.out.println("[to " + getName() + "] " + text);
    }

    public void playSound(final Location location, final Sound sound, final float volume, final float pitch) {
    }

    public List<String> getMessages() {
        return messages;
    }
}

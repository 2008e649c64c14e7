/*
 * Handles the unload command, which asks the plugin to unload a level by name and reports whether
 * it did. Permission uses a per-level node and falls back to the caller's admin flag when no
 * handler answers.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class UnloadCommand extends Command {
    final MainPlugin plugin;
    public UnloadCommand(MainPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean hasPermission(String[] command, final ServerHandler caller) {
        PermissionRequestEvent e;
        if (command.length > 1) {
            e = this.requestPermission(caller, "polyterra.level.unload." + command[1].trim().toLowerCase());
        } else {
            e = this.requestPermission(caller, "polyterra.level.unload");
        }
        if (e.wasHandled()) {
            return e.hasPermission();
        }
        if (caller != null && !caller.isAdmin) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean execute(String[] args, final ServerHandler caller) {
        if (args.length > 1) {
            // The name goes to unloadLevel as typed, without being trimmed or lowercased. A false
            // result covers both a failed unload and a level that is not loaded.
            final String levelToUnload = args[1];
            if (plugin.unloadLevel(levelToUnload)) {
                sendMessage(caller, "Unloaded!", ChatColor.LIME);
            } else {
                sendMessage(caller, "Failed to unload or level not loaded", ChatColor.RED);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getHelpDesc() {
        return "Unloads a loaded level";
    }

    @Override
    public void printUsage(String[] arguments, ServerHandler caller) {
        sendMessage(caller, "/" + arguments[0] + " <name>", ChatColor.CYAN);
    }

    void sendMessagePublic(ServerHandler caller, String message, ChatColor color) {
        this.sendMessage(caller, message, color);
    }
}

/*
 * Handles the return command, which moves the caller from a plugin level back to the server's main
 * level. The caller is taken out of the old level's connectedPlayers at once. A new thread then
 * announces the departure, switches the level, announces the arrival, and compresses the old level
 * if it allows compression and has no players left.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.abstraction.Server;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

public class ReturnCommand extends Command {
    final MainPlugin plugin;
    public ReturnCommand(MainPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean hasPermission(String[] command, final ServerHandler caller) {
        PermissionRequestEvent e = this.requestPermission(caller, "polyterra.standard.return");
        if (e.wasHandled()) {
            return e.hasPermission();
        } else {
            return true;
        }
    }

    @Override
    public boolean execute(String[] args, final ServerHandler caller) {
        // The data is read before the level switch, so it refers to the level being left.
        final LevelData data = plugin.getDataFromLevel(caller.getLevel());
        if (caller.getLevel().equals(this.getServer().getLevel())) {
            sendMessage(caller, "You are already in the server hub!", ChatColor.RED);
        } else {
            if (data != null) {
                // Removing the player here, before the thread starts, makes the later size check
                // see the level without this player.
                data.connectedPlayers.remove(caller);
            }
            sendMessage(caller, "Joining...", ChatColor.GREEN);
            new Thread() {

                @Override
                public void run() {
                    // The departure is broadcast to the old level, excluding the caller. No purple
                    // prefix is added when the full name begins with "&".
                    Server.broadcast(new Packet9Chat((caller.getFullPlayerName().startsWith("&") ? "" : ChatColor.PURPLE) + caller.getFullPlayerName() + " " + ChatColor.PURPLE + "went to another level!"), caller, caller.getLevel());
                    caller.setLevel(ReturnCommand.this.getServer().getLevel(), "Joining server hub...", Server.getDesc());
                    // The arrival is broadcast to everyone on the hub, including the caller.
                    Server.broadcast(new Packet9Chat((caller.getFullPlayerName().startsWith("&") ? "" : ChatColor.PURPLE) + caller.getFullPlayerName() + " " + ChatColor.PURPLE + "has joined the level!"), null, caller.getLevel());
                    sendMessage(caller, "Joined!", ChatColor.GREEN);
                    if (data != null)
                    {
                        // compress() can throw InterruptedException, which is printed rather than
                        // passed on.
                        if (data.levelCanCompress && data.connectedPlayers.size() == 0)
                        {
                            try {
                                data.compress();
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }

        return true;
    }

    @Override
    public String getHelpDesc() {
        return "Joins a loaded level";
    }

    @Override
    public void printUsage(String[] arguments, ServerHandler caller) {
        sendMessage(caller, "/" + arguments[0] + " <name>", ChatColor.CYAN);
    }

    void sendMessagePublic(ServerHandler caller, String message, ChatColor color) {
        this.sendMessage(caller, message, color);
    }
}

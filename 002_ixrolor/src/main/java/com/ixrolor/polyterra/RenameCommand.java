/*
 * Handles the rename command, which renames a stored level's .dat and .properties files in the
 * plugin's worlds folder after the caller confirms. hasPermission asks for a permission node that
 * includes the target level name and falls back to the caller's admin flag. execute checks both
 * names, refuses loaded levels, then registers a one-shot command listener that waits for the
 * caller's yes or no. The rename happens only inside that listener, and plugin.clearEvents(caller)
 * removes the listener afterwards.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.Event;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.api.event.ServerCommandEvent;
import com.vallabex.game.api.event.ServerEventListener;
import com.vallabex.game.net.ServerHandler;

import java.io.File;

public class RenameCommand extends Command {
    final MainPlugin plugin;
    public RenameCommand(MainPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean hasPermission(String[] command, final ServerHandler caller) {
        PermissionRequestEvent e;
        if (command.length > 1) {
            e = this.requestPermission(caller, "polyterra.admin.rename." + command[1].trim().toLowerCase());
        } else {
            e = this.requestPermission(caller, "polyterra.admin.rename");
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
        // Needs the command word plus two operands. Both names are lowercased, so "/rename Hub
        // Old" works on hub.dat and old.dat.
        if (args.length > 2) {
            final String levelToRename = args[1].toLowerCase();
            final String toRenameTo = args[2].toLowerCase();

            if (!isPlainName(levelToRename) || !isPlainName(toRenameTo)) {
                sendMessage(caller, "That is not a valid filename!", ChatColor.RED);
                return true;
            }

            // Probe the target name by creating and removing an empty file
            try {
                // createNewFile also returns false when the target already exists, so an existing
                // level name is refused here. The probe file is deleted at once so the name is
                // free again when the confirmed rename runs.
                if (!new File(plugin.worldsDir, toRenameTo + ".dat").createNewFile()) {
                    sendMessage(caller, "That is not a valid filename!", ChatColor.RED);
                    return true;
                } else {
                    new File(plugin.worldsDir, toRenameTo + ".dat").delete();
                }
            } catch (Exception ex) {
                sendMessage(caller, "That is not a valid filename!", ChatColor.RED);
                return true;
            }

            final File newLevelFile = new File(plugin.worldsDir, toRenameTo + ".dat");
            final File newDataFile = new File(plugin.worldsDir, toRenameTo + ".properties");


            // Loaded levels are keyed by lowercased name in nameToLevel.
            if (plugin.nameToLevel.containsKey(levelToRename)) {
                sendMessage(caller, "You must unload the level before renaming it", ChatColor.RED);
                return true;
            }
            
            // When no such .dat file exists, the caller is told so.
            if (new File(plugin.worldsDir, levelToRename + ".dat").exists())
            {
                sendMessage(caller, "Renaming a level can cause other plugins", ChatColor.RED);
                sendMessage(caller, "    to not see the level, and may require", ChatColor.RED);
                sendMessage(caller, "    recreating plugin data files.", ChatColor.RED);
                sendMessage(caller, "Are you sure? Use the command /yes or /no", ChatColor.YELLOW);
                // The listener is stored against the caller through addEvent so clearEvents can
                // remove it once the answer arrives.
                plugin.addEvent(caller,plugin.registerEvent(Event.Type.SERVER_COMMAND, new ServerEventListener() {

                    @Override
                    public void onServerCommand(ServerCommandEvent commandEvent) {
                        // Only the caller's next command answers.
                        if (commandEvent.getHandler() != caller) {
                            return;
                        }
                        // Cancelling stops the answer from also running as an ordinary command.
                        commandEvent.cancel();
                        // Only "yes", ignoring case and surrounding spaces, confirms. Any other
                        // command cancels the rename.
                        if (commandEvent.getMessage().trim().equalsIgnoreCase("yes")) {
                            sendMessage(caller, "Renaming level...", ChatColor.YELLOW);
                            // The .properties file is moved only after the .dat rename succeeds.
                            if (new File(plugin.worldsDir, levelToRename + ".dat").renameTo(newLevelFile)) {
                                new File(plugin.worldsDir, levelToRename + ".properties").renameTo(newDataFile);
                                sendMessage(caller, "Renamed!", ChatColor.LIME);
                            } else {
                                sendMessage(caller, "Failed to rename! (Does it exist?)", ChatColor.RED);
                            }
                        } else {
                            sendMessage(caller, "Cancelled!", ChatColor.LIME);
                        }
                        plugin.clearEvents(caller);
                    }
                }, Event.Priority.REALTIME));
            } else {
                sendMessage(caller, "That level does not exist!", ChatColor.RED);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getHelpDesc() {
        return "Renames a level that exists but is not currently loaded";
    }

    @Override
    public void printUsage(String[] arguments, ServerHandler caller) {
        sendMessage(caller, "/" + arguments[0] + " <name> <newname>", ChatColor.CYAN);
    }

    /**
     * Package-visible wrapper around the inherited sendMessage, for other classes in this package.
     */
    void sendMessagePublic(ServerHandler caller, String message, ChatColor color) {
        this.sendMessage(caller, message, color);
    }

    /**
     * The name must be non-empty and contain neither '/' nor the platform separator. File.getName
     * must also return exactly the name plus ".dat", so the name cannot point outside the worlds
     * folder.
     */
    private static boolean isPlainName(String name) {
        return name.length() > 0 && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && new File(name + ".dat").getName().equals(name + ".dat");
    }
}

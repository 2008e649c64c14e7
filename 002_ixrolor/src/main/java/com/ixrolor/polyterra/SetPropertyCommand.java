/*
 * Handles the set-property command, which changes one setting of a loaded level. hasPermission
 * builds a per-level permission node and falls back to the caller's admin flag. execute finds the
 * level either by name or by "?" for the caller's current level. It then writes a boolean flag, or
 * joins the remaining words into a text value.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.ChatColor;
import com.vallabex.game.Command;
import com.vallabex.game.api.event.PermissionRequestEvent;
import com.vallabex.game.net.ServerHandler;

public class SetPropertyCommand extends Command {
    final MainPlugin plugin;
    public SetPropertyCommand(MainPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean hasPermission(String[] command, final ServerHandler caller) {
        PermissionRequestEvent e;
        if (command.length > 1) {
            e = this.requestPermission(caller, "polyterra.level.setproperty." + command[1].trim().toLowerCase());
        } else {
            e = this.requestPermission(caller, "polyterra.level.setproperty");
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
        // Needs the command word, a level, a property and at least one value word.
        if (args.length > 3) {
            LevelData levelData;
            // "?" refers to the caller's own level and only applies when there is a caller. From
            // the console, "?" is looked up as a plain level name.
            if (args[1].trim().toLowerCase().equalsIgnoreCase("?") && caller != null)
            {
                levelData = plugin.getDataFromLevel(caller.getLevel());
            } else {
                levelData = plugin.nameToLevel.get(args[1].trim().toLowerCase());
            }

            String propertyName = args[2].trim();
            if (levelData == null)
            {
                sendMessage(caller, "World not loaded", ChatColor.RED);
            } else {
                if (propertyName.equalsIgnoreCase("autoload") || propertyName.equalsIgnoreCase("tick") || propertyName.equalsIgnoreCase("cancompress") || propertyName.equalsIgnoreCase("hypersprint") || propertyName.equalsIgnoreCase("flying"))
                {
                    try
                    {
                        // Boolean.parseBoolean gives true only for "true", ignoring case, so a
                        // value like "yes" sets the flag to false.
                        boolean value = Boolean.parseBoolean(args[3].trim());
                        if (propertyName.equalsIgnoreCase("autoload"))
                        {
                            levelData.autoload = value;
                        }
                        else if (propertyName.equalsIgnoreCase("tick"))
                        {
                            levelData.ticks = value;
                        }
                        else if (propertyName.equalsIgnoreCase("hypersprint"))
                        {
                            levelData.hypersprint = value;
                        }
                        else if (propertyName.equalsIgnoreCase("flying"))
                        {
                            levelData.flying = value;
                        }
                        else if (propertyName.equalsIgnoreCase("cancompress"))
                        {
                            // Turning compression on compresses the level at once when it is
                            // empty. Turning it off decompresses it straight away. Turning it on
                            // while players are connected only sets the flag, and ReturnCommand
                            // compresses the level later once it empties.
                            levelData.levelCanCompress = value;
                            if (value && levelData.connectedPlayers.size() == 0)
                            {
                                levelData.compress();
                            } else if (!value)
                            {
                                levelData.decompress();
                            }
                        }
                        sendMessage(caller, "Property Set!", ChatColor.LIME);
                    } catch (Exception ex)
                    {
                        sendMessage(caller, "Invalid value '' for type " + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1).toLowerCase(), ChatColor.RED);
                    }
                }
                else if (propertyName.equalsIgnoreCase("motd") || propertyName.equalsIgnoreCase("desc"))
                {
                    // Every word from the fourth argument on is joined with single spaces, so
                    // "/setproperty ? motd Hello   there" stores "Hello there".
                    String value = "";
                    for (int i = 3; i < args.length; i++)
                    {
                        value += args[i] + " ";
                    }
                    value = value.trim();
                    if (propertyName.equalsIgnoreCase("motd"))
                    {
                        levelData.motd = value;
                    }
                    else if (propertyName.equalsIgnoreCase("desc"))
                    {
                        levelData.levelDisplayName = value;
                    }
                    sendMessage(caller, "Property Set!", ChatColor.LIME);
                }
                else
                {
                    // The property name is shown capitalised, for example "speed" becomes "Speed".
                    sendMessage(caller, "Invalid property " + propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1).toLowerCase(), ChatColor.RED);
                    // Unlike the other failures, an unknown property returns false.
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getHelpDesc() {
        return "Sets the property of a level";
    }

    @Override
    public void printUsage(String[] arguments, ServerHandler caller) {
        sendMessage(caller, "/" + arguments[0] + " <name/?> <property name> <value>", ChatColor.CYAN);
        sendMessage(caller, "Properties: autoload, tick, motd, desc, hypersprint, flying, cancompress", ChatColor.CYAN);
    }

    void sendMessagePublic(ServerHandler caller, String message, ChatColor color) {
        this.sendMessage(caller, message, color);
    }
}

package unnamed;

import com.vallabex.game.ChatColor;
import com.vallabex.game.VallaBexServer;
import com.vallabex.game.Command;
import com.vallabex.game.api.JavaPlugin;
import com.vallabex.game.commands.BanCommand;
import com.vallabex.game.commands.BanIPCommand;
import com.vallabex.game.commands.BroadcastCommand;
import com.vallabex.game.commands.DeOPCommand;
import com.vallabex.game.commands.HelpCommand;
import com.vallabex.game.commands.KickCommand;
import com.vallabex.game.commands.ListCommand;
import com.vallabex.game.commands.OPCommand;
import com.vallabex.game.commands.PardonCommand;
import com.vallabex.game.commands.PardonIPCommand;
import com.vallabex.game.commands.PluginsCommand;
import com.vallabex.game.commands.ResaltCommand;
import com.vallabex.game.commands.SeedCommand;
import com.vallabex.game.commands.SetAllCommand;
import com.vallabex.game.commands.SetSpawnCommand;
import com.vallabex.game.commands.SolidCommand;
import com.vallabex.game.commands.StopCommand;
import com.vallabex.game.commands.TPCommand;
import com.vallabex.game.commands.TPHereCommand;
import com.vallabex.game.commands.TPToCommand;
import com.vallabex.game.commands.TreeCommand;
import com.vallabex.game.commands.UptimeCommand;
import com.vallabex.game.commands.VersionCommand;
import com.vallabex.game.net.ServerHandler;
import com.vallabex.game.net.packet.Packet9Chat;

import java.util.HashMap;

/** Holds all commands available to the game and allows them to be executed. */
public class CommandRegistry {
    /** List of all commands. The key is the lower-case command name. */
    public HashMap commands = new HashMap<String, Command>();

    /** Maps command names to the plugin that registered them. */
    private HashMap commandPlugins = new HashMap();
    public VallaBexServer server;
    
    /** Creates a new CommandRegistry*/
    public CommandRegistry(VallaBexServer server) {
    	this.server = server;
        this.commands.clear();
        // Each built-in registration replaces any command already under that name.
        this.registerCommand("stop", new StopCommand());
        this.registerCommand("tree", new TreeCommand());
        this.registerCommand("setspawn", new SetSpawnCommand());
        this.registerCommand("help", new HelpCommand());
        this.registerCommand("tp", new TPCommand());
        this.registerCommand("tpto", new TPToCommand());
        this.registerCommand("tphere", new TPHereCommand());
        this.registerCommand("op", new OPCommand());
        this.registerCommand("deop", new DeOPCommand());
        this.registerCommand("kick", new KickCommand());
        this.registerCommand("ban", new BanCommand());
        this.registerCommand("banip", new BanIPCommand());
        this.registerCommand("pardon", new PardonCommand());
        this.registerCommand("pardonip", new PardonIPCommand());
        this.registerCommand("broadcast", new BroadcastCommand());
        this.registerCommand("seed", new SeedCommand());
        this.registerCommand("resalt", new ResaltCommand());
        // who and list share one instance.
        ListCommand listCommand = new ListCommand();
        this.registerCommand("who", listCommand);
        this.registerCommand("list", listCommand);
        this.registerCommand("setall", new SetAllCommand());
        this.registerCommand("version", new VersionCommand());
        this.registerCommand("plugins", new PluginsCommand());
        this.registerCommand("uptime", new UptimeCommand());
        this.registerCommand("solid", new SolidCommand());
    }

    /** Adds a new command and replaces existing ones with the same name.
		@return the old command if it was replaced, otherwise the newly added command */
    private Command registerCommand(String name, Command command) {
        // Built-in commands always replace and carry no plugin owner.
        return this.registerCommand(name, command, true, null);
    }

    /**
     * Adds a new command to the registry.
     * @return the old command if it was replaced, newly added command otherwise, or null if nothing was added
     */
    public final Command registerCommand(String name, Command command, boolean replacing, JavaPlugin plugin) {
        Command registered;
        // Names are lower-cased for commands, so "Stop" and "stop" collide. With replacing false,
        // a taken name returns null and changes nothing.
        if ( ((registered = (Command) this.commands.get(name.toLowerCase())) != null ) && !replacing) {
            return null;
        } else {
            // For example, registering "Stop" over the built-in stores the new command under
            // "stop" and returns the old StopCommand.
            this.commands.put(name.toLowerCase(), command);

            // commandPlugins is keyed by the name as passed, not lower-cased. A null plugin drops
            // any earlier owner for that exact spelling.
            if (plugin != null) {
                commandPlugins.put(name, plugin);
            } else {
                commandPlugins.remove(name);
            }

            // The command points back at the last registry that registered it.
            command.registeredHandler = this;
            return registered == null ? command : registered;
        }
    }

    /**
	 * Convenience method to print a message to the player or the console.
	 * @param color if null, the message is sent without a color prefix
	 */
    public static void sendMessage(ServerHandler player, String message, ChatColor color) {
        if (player != null) {
        	// The colour is prefixed through string concatenation, so ChatColor.toString()
        	// supplies it.
        	if (color != null)
        		{ player.sendPacket(new Packet9Chat(color + message)); }
        	else
        		{ player.sendPacket(new Packet9Chat(message)); }
        }
        else {
			// A null player stands for the console, so the message goes to the server log.
			VallaBexServer.logger.info(message);
        }
    }
}

/*
 * Bridges server events to the plugin: each server tick advances loaded levels, and a server save
 * starts the plugin's background save.
 */
package com.ixrolor.polyterra;

import com.vallabex.game.api.event.ServerEventListener;
import com.vallabex.game.api.event.ServerSaveEvent;
import com.vallabex.game.api.event.ServerTickEvent;

class ServerListener extends ServerEventListener
{
    MainPlugin plugin;

    ServerListener(MainPlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public void onServerTick(ServerTickEvent serverTickEvent)
    {
        for (LevelData data : plugin.nameToLevel.values())
        {
            if (data.ticks)
            {
                // A level ticks only when its tick flag is set, it is not compressed and at least
                // one player is connected, so empty or compressed levels stay frozen.
                if (!data.levelIsCompressed && data.connectedPlayers.size() > 0)
                {
                    data.level.tick();
                }
            }
        }
    }

    @Override
    public void onServerSave(ServerSaveEvent serverSaveEvent)
    {
        plugin.startSaving();
    }
}

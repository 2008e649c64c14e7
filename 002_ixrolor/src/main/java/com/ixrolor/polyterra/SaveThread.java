/*
 * Runs a save off the calling thread, storing one given level or, when none is given, every loaded
 * level, and then tells the plugin through clearSaveThread that saving has ended.
 */
package com.ixrolor.polyterra;

class SaveThread extends Thread
{
    MainPlugin thisPlugin;
    LevelData dataToSave;

    public SaveThread(MainPlugin mainPlugin, LevelData levelData)
    {
        this.thisPlugin = mainPlugin;
        this.dataToSave = levelData;
    }

    @Override
    public void run()
    {
        // A null level means a full save of every loaded level.
        if (this.dataToSave == null)
        {
            for (LevelData data : thisPlugin.nameToLevel.values())
            {
                data.store();
            }
        }
        else
        {
            this.dataToSave.store();
        }

        System.gc();

        thisPlugin.clearSaveThread();
    }

}

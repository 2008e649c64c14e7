package com.vallabex.game.api.abstraction;

import java.io.File;

import unnamed.LevelFile;
import unnamed.ServerWorld;
import unnamed.World;

public class LevelLoader {

	/**
	 * Loads a level from a file.
	 * 
	 * @param file
	 *            the file to load from.
	 * @return null if the level could not be loaded otherwise return the instance of <link>Level</link> for the storage file.
	 */
	public static Level loadFile(File file) {
		// Null means the file could not be read; a new ServerWorld is then built around the loaded
		// World.
		World level = LevelFile.load(file);
		if (level == null) {
			return null;
		}

		return new Level(new ServerWorld(level));
	}

	public static boolean storeFile(File file, Level level) {
		// Saves the wrapped world, including writes made through blocks.
		return LevelFile.save((World) level.baseClass, file);
	}
}

/*
 * Holds the options for generating a level (generator kind, three dimensions, six on/off feature
 * toggles and an optional seed) and moves them to and from a java.util.Properties. load reads
 * every toggle, the generator, the seed and the dimensions, and store writes the same keys back.
 * parseSeed turns seed text into a Long or null and is used by load.
 */
package com.vallabex.game.level.gen;

import com.vallabex.game.settings.handlers.BooleanSetting;

import java.util.Properties;
import java.util.UUID;

public class GenProperties {
    
    public GenType generator = GenType.standardValue();
    public int width = 256, length = 256, height = 64;
    
    public BooleanSetting 
        hasLiquids = new BooleanSetting("Has Liquids", "liquids-gen", true),
        hasPlants = new BooleanSetting("Has Plants", "plants-gen", true),
        hasSediment = new BooleanSetting("Has Sediment", "sands-gen", true),
        hasOres = new BooleanSetting("Has Ores", "ores-gen", true),
        hasCaves = new BooleanSetting("Has Caves", "caves-gen", true),
        hasBounds = new BooleanSetting("Has Bounds", "bounds-gen", true);

    /**
     * Holds the same objects as the named fields, so the load and store loops cover all six
     * toggles; a new toggle must be added here as well or it will not persist.
     */
    public BooleanSetting[] settings = new BooleanSetting[] { hasLiquids, hasPlants, hasSediment, hasOres, hasCaves, hasBounds };
    
    /**
     * Null means no seed was chosen; store writes it as an empty string, which parseSeed reads
     * back as null.
     */
    public Long seed = null;
    
    public boolean load(Properties properties) {
        for(BooleanSetting s:settings)
            s.loadFromProperty(properties);
        // An absent key falls back to "CURRENT", and unrecognised text also falls back to the
        // standard generator through fromNameOrId.
        generator = GenType.fromNameOrId(properties.getProperty("generator", "CURRENT"));
        if(properties.containsKey("seed"))
            parseSeed(properties.getProperty("seed"));
        try {
            // A missing key keeps the current value; the first bad number returns false at once,
            // so if level-length is "abc", width is already updated while length and height keep
            // their old values.
            width = Integer.parseInt(properties.getProperty("level-width", String.valueOf(this.width)));
            length = Integer.parseInt(properties.getProperty("level-length", String.valueOf(this.length)));
            height = Integer.parseInt(properties.getProperty("level-height", String.valueOf(this.height)));
        } catch (NumberFormatException e) {
            return false;
        }            
        return true;
    }
    
    public void store(Properties properties) {
        for(BooleanSetting s:settings)
            s.storeToProperty(properties);
        properties.setProperty("generator", this.generator.name());
        properties.setProperty("seed", seed == null?"":String.valueOf(seed));
        properties.setProperty("level-width", String.valueOf(width));
        properties.setProperty("level-length", String.valueOf(length));
        properties.setProperty("level-height", String.valueOf(height));
    }
    
    public void parseSeed(String text) {
        try {
            if(text.length() == 0)
                seed = null;
            else 
                seed = Long.parseLong(text);
        } catch (NumberFormatException e) {
            // Text that is not a number is hashed through a name-based UUID, so the same word
            // always yields the same seed.
            seed = UUID.nameUUIDFromBytes(text.getBytes()).getMostSignificantBits();
        }
    }
    
}

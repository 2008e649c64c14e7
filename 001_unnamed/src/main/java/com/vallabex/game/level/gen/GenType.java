/*
 * Lists the level generator kinds, each with a numeric id and a display name, and builds the
 * matching TerrainGenerator for a world, log sink and GenProperties. fromNameOrId turns saved text
 * back into a kind, and getGenerator is the factory used once a kind is chosen.
 */
package com.vallabex.game.level.gen;

import unnamed.TerrainLevelGenerator;
import unnamed.TiledNoiseLevelGen;
import unnamed.FillLevelGen;
import unnamed.FlatLevelGen;
import unnamed.LogSink;
import unnamed.World;
import unnamed.TerrainGenerator;
import unnamed.CurrentLevelGen;

public enum GenType {
    CURRENT(0, "Current"),
    CLASSIC(1, "Classic"),
    /**
     * Shares id 1 with CLASSIC; fromNameOrId looks up numbers by position in values(), not by this
     * field, so "2" gives CLASSIC_BUGGED.
     */
    CLASSIC_BUGGED(1, "Classic Bugged"),
    EARLYDEV(2, "pre-a0.0.0"),
    FLAT(3, "Flat");
    ;
    public final int id;
    public final String name;
    
    private GenType(int id, String name) {
        this.id = id;
        this.name = name;
    }
    
    public static GenType standardValue()  {
        return CURRENT;
    }
    
    /**
     * Returns the display name, while GenProperties.store writes name(); fromNameOrId accepts
     * either.
     */
    @Override
    public final String toString() {
        return name;
    }
    
    public static GenType fromNameOrId(String name) {
        return fromNameOrId(name, standardValue());
    }
    
    public static GenType fromNameOrId(String name, GenType fallback) {
        try {
            // Numeric text is an index in declaration order, so "3" gives EARLYDEV; an
            // out-of-range number falls through to name matching and then to the fallback.
            int id = Integer.parseInt(name);
            if(values().length > id && id >= 0)
                return values()[id];
        } catch (NumberFormatException e) {}
        
        // Trimmed text is compared case-insensitively to both names, so "classic bugged" and
        // "CLASSIC_BUGGED" both match.
        for(GenType t:values()) 
            if(t.name.equalsIgnoreCase(name.trim())
                    || t.name().equalsIgnoreCase(name.trim()))
                return t;
        
        return fallback;
    }
    
    public final TerrainGenerator getGenerator(World level, LogSink log, GenProperties properties) {
        return get(this, level, log, properties);
    }    
    
    private static TerrainGenerator get(GenType type, World level, LogSink log, GenProperties properties) { 
        switch(type) {
        // Default shares the CURRENT branch, so any constant without its own case builds
        // CurrentLevelGen.
        default:
        case CURRENT:   // The random level (current)
            return new CurrentLevelGen(level, log, properties);
        case CLASSIC:   // Classic level gen
            return new TiledNoiseLevelGen(level, log, properties);
        case CLASSIC_BUGGED:   // Classic Bugged level gen
            return new TerrainLevelGenerator(level, log, properties);        
        case EARLYDEV:
            return new FillLevelGen(level, log, properties);
        case FLAT:
            return new FlatLevelGen(level, log, properties);
        }
    }    
}

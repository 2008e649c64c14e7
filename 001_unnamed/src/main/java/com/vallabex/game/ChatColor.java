/*
 * Maps sixteen chat colors to the code character written after an ampersand, so toString gives
 * two-character markers such as "&c", while NONE holds the null character and renders as an empty
 * string.
 */
package com.vallabex.game;

public enum ChatColor {

    BLACK('0'), NAVY('1'),
    GREEN('2'), TEAL('3'),
    RED('4'), PURPLE('5'),
    ORANGE('6'), GREY('7'),
    DARK_GREY('8'), BLUE('9'),
    LIME('a'), CYAN('b'),
    BRIGHT_RED('c'), MAGENTA('d'),
    YELLOW('e'), WHITE('f'),
    NONE('\0');

    public final char color;

    private ChatColor(char color) {
        this.color = color;
    }

    @Override
    public final String toString() {
        if (color != '\0') {
            return "&" + color;
        }
        return "";
    }

}

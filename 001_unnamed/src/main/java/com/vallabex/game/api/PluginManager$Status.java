package com.vallabex.game.api;

public enum PluginManager$Status {
    OK,
    CMD_IN_USE,
    CMD_ALNUM_WARN,
    CMD_HANDLE_INVALID
}

/*
 * Server command kinds, each mapped to a command name string: one for a resumed board and one for
 * a finished board.
 */
package com.altarex.findwords.model.type;

public enum FindwordsServerCommandType {

    BOARD_RESUMED("CmdFindwordsBoardResumed"),
    BOARD_FINISHED("CmdFindwordsBoardFinished"),
    ;

    public final String commandName;

    FindwordsServerCommandType(String cmdName) {
        this.commandName = cmdName;
    }
}

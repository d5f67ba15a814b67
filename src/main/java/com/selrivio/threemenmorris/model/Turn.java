/*
 * Two player turns, each carrying a numeric id and display text and overriding getOpponentTurn to
 * return the other, plus a static map that turns an id back into its constant.
 */
package com.selrivio.threemenmorris.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum class for current players turn
 */
public enum Turn {
    PLAYER_ONE(0, "Player One") {
        @Override
        public Turn getOpponentTurn() {
            return PLAYER_TWO;
        }
    },

    PLAYER_TWO(1, "Player Two") {
        @Override
        public Turn getOpponentTurn() {
            return PLAYER_ONE;
        }
    };

    public String description() {
        return description;
    }

    private final String description;

    public int id() {
        return id;
    }

    private final int id;

    Turn(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public abstract Turn getOpponentTurn();

    private static final Map<Integer, Turn> turns;

    static {
        turns = new HashMap<>();
        for(Turn turn : values()) {
            turns.put(turn.id, turn);
        }
    }

    /**
     * Overloads the built-in valueOf(String); looks up the map filled at class load, so 0 and 1
     * give the two turns and any other id gives null.
     */
    public static Turn valueOf(int id) {
        return turns.get(id);
    }
}

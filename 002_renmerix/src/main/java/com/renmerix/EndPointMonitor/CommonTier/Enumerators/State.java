package com.renmerix.EndPointMonitor.CommonTier.Enumerators;

/*
    Expected state of a text or element that a web or Android journey step checks for.
    The value is what the console sends and the database stores
 */
public enum State {
    PRESENT("present"),
    ABSENT("absent");

    private String state;

    State(String state) {
        this.state = state;
    }

    public String getValue() {
        return this.state;
    }

    public static State findByValue(String state) {
        for (State value : State.values()) {
            if (value.getValue().equalsIgnoreCase(state)) {
                return value;
            }
        }
        return null;
    }
}

/*
 * Serializable pair of an id and a display name, both public and mutable.
 */
package core;

import java.io.Serializable;

public class Alarmable implements Serializable {
    public String id;
    public String displayName;

    public Alarmable(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }
}

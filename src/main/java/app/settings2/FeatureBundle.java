/*
 * Serializable named group of Alarmable features, keyed by id; the feature list starts empty and
 * can be changed.
 */
package app.settings2;

import java.io.Serializable;
import java.util.ArrayList;

import core.Alarmable;

public class FeatureBundle implements Serializable {
    public String id;
    public String name;
    public ArrayList<Alarmable> features = new ArrayList<>();

    public FeatureBundle(String id, String name) {
        this.id = id;
        this.name = name;
    }
}

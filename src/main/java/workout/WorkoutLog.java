/*
 * Stores the workout list under "workoutHistory". The class serves as its own factory, so each
 * stored entry loads into a new WorkoutItem, and a list that was never saved loads as empty.
 */
package workout;

import java.io.Serializable;
import java.util.ArrayList;

import util.ItemFactory;
import util.PersistentSettings;

/**
 * The logged workouts, newest first.
 */
public class WorkoutLog extends PersistentSettings implements Serializable, ItemFactory {
    public ArrayList<WorkoutItem> workouts = new ArrayList<>();

    @Override
    public void load() {
        workouts = readList("workoutHistory", new ArrayList<>(), this);
    }

    @Override
    public void save() {
        writeList("workoutHistory", workouts);
    }

    @Override
    public PersistentSettings createItem() {
        return new WorkoutItem();
    }
}

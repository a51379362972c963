/*
 * Keeps one shared, eagerly created registry of open activities and of class objects, so finishAll
 * can close every registered activity at once.
 */
package com.velmelix.hivi.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static ActivityStack instance = new ActivityStack();
    public List<Activity> activities = new ArrayList();
    public List<Class> classes = new ArrayList();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addClass(Class c) {
        this.classes.add(c);
    }

    public void addActivity(Activity activity) {
        this.activities.add(activity);
    }

    /**
     * Finishes the activities in insertion order, then empties the list; the classes list is left
     * as it is.
     */
    public void finishAll() {
        for (int i = 0; i < this.activities.size(); i++) {
            this.activities.get(i).finish();
        }
        this.activities.clear();
    }

    public void clearClasses() {
        this.classes.clear();
    }

    public void clearActivities() {
        this.activities.clear();
    }
}

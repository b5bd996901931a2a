/*
 * Abstract base for section readers that hold three ArrayMap caches, set once in the constructor
 * and handed on to sub-readers made by createSubReader; subclasses supply seekField and beginField
 * by field id.
 */
package app.parcel;

import androidx.collection.ArrayMap;

/**
 * Base of the section readers: keeps the three caches that a reader hands on to its sub-readers.
 */
public abstract class DelayedAction {
    public final ArrayMap firstCache;
    public final ArrayMap secondCache;
    public final ArrayMap thirdCache;

    public DelayedAction(ArrayMap firstCache, ArrayMap secondCache, ArrayMap thirdCache) {
        this.firstCache = firstCache;
        this.secondCache = secondCache;
        this.thirdCache = thirdCache;
    }

    public abstract DelayedAction createSubReader();

    public abstract boolean seekField(int fieldId);

    public abstract void beginField(int fieldId);
}

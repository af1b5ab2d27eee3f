package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Stand-in for the range bar library, which no registry serves: told of the thumbs' values when
 * the finger is lifted.
 */
public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}

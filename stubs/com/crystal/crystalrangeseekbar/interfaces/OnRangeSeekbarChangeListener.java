package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Stand-in for the range bar library, which no registry serves: told of every change of the
 * thumbs' values.
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}

package com.valmezo.pstnsdk;

/**
 * Listener for the pad being plugged into or pulled from the base.
 */
public interface PadInOutListener {
}

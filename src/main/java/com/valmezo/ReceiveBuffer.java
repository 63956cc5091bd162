package com.valmezo;

/**
 * Buffer for the bytes the desk-phone base sends over its serial line.
 */
public class ReceiveBuffer {
}

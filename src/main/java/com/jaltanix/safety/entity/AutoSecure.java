package com.jaltanix.safety.entity;

/**
 * One entry of the 4002 reply's autosecuritys; the app reads none of its fields.
 */
public class AutoSecure {
}

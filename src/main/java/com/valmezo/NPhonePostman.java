package com.valmezo;

/**
 * Messenger between the desk-phone base and the phone service.
 */
public class NPhonePostman {
}

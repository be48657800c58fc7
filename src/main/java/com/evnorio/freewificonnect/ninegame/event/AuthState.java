/*
 * Two sign-in states: a user is either signed in or signed out.
 */
package com.evnorio.freewificonnect.ninegame.event;

public enum AuthState {
    SIGNED_IN, SIGNED_OUT
}

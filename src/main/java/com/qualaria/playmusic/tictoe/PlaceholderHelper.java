/*
 * Declares an empty public class with no fields or methods.
 */
package com.qualaria.playmusic.tictoe;

public class PlaceholderHelper {
}

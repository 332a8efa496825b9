/*
 * Created by the game pages; none of them calls anything on it yet.
 */
package com.evvabex.mpaisapluspro;

public class GameState {
}

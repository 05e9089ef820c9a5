/*
 * Holds one shared string constant, used by SleepModeActivity when closing the timer.
 */
package com.welnedor.topfreemusicaudio.music.player.Activity;

public class UtilsConstant {

    public final static String EMPTY = "";
}

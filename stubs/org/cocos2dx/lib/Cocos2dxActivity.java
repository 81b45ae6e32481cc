/*
 * Stand-in for the cocos2d-x engine's activity (the native game engine can't be had here): a plain
 * Activity that the game's activity extends.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}

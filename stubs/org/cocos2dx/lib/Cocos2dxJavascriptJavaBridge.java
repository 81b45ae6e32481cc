/*
 * Stand-in for the cocos2d-x engine's Java-to-JavaScript bridge (the engine and the game's
 * scripts can't be had here): each script it is given to run is kept, in order, in scripts.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static void evalString(String value) {
        scripts.add(value);
    }
}

// Stand-in for the Cocos2d-x engine's activity: the engine, its GL view and the game's native library are not here.
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
}

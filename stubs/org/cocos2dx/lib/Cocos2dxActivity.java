// Stand-in for the Cocos2d-x engine's activity: the engine and the game's native library are not here, and its
// GL view is a plain black view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View glView = new View(this);
		glView.setBackgroundColor(Color.BLACK);
		setContentView(glView);
	}
}

// Stand-in for Parse's installation object: its fields are kept on the device, and saveEventually saves them there.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseInstallation {

	private static ParseInstallation sCurrent;
	private final Map<String, Object> mFields = new HashMap<String, Object>();
	private final Map<String, Object> mSaved = new HashMap<String, Object>();

	public static synchronized ParseInstallation getCurrentInstallation() {
		Parse.checkInitialized();
		if (sCurrent == null)
			sCurrent = new ParseInstallation();
		return sCurrent;
	}

	public void put(String key, Object value) {
		mFields.put(key, value);
	}

	public Object get(String key) {
		return mFields.get(key);
	}

	public boolean isDirty() {
		return !mFields.equals(mSaved);
	}

	public void saveEventually() {
		mSaved.clear();
		mSaved.putAll(mFields);
	}
}

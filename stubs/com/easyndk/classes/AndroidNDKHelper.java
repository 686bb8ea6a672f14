// Stand-in for the EasyNDK bridge between the C++ game and Java. The game's side is ReceiveCppMessage, which calls
// the receiver's public method of that name with the message's parameters; what Java sends the game is printed and
// kept in sentToGame, one "callback {json}" line each.
package com.easyndk.classes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AndroidNDKHelper {

	public static final List<String> sentToGame = new ArrayList<String>();
	private static Object receiver;

	public static void SetNDKReceiver(Object callHandler) {
		receiver = callHandler;
	}

	public static void SendMessageWithParameters(String methodToCall, JSONObject params) {
		String line = methodToCall + " " + params;
		System.out.println("to game: " + line);
		sentToGame.add(line);
	}

	public static void ReceiveCppMessage(String methodName, JSONObject params) throws Exception {
		receiver.getClass().getMethod(methodName, JSONObject.class).invoke(receiver, params);
	}
}

package it.galsatia.redbitsdk;

import android.content.Context;
import android.util.Log;

public class RedBitFW {
	private Context context;
	private static RedBitFW _instance;

	private RedBitFW(Context ctx)
	{
		this.context = ctx;

	}
	/**
	 * Get or instantiate singleton object
	 */
	public static RedBitFW getInstance(Context pContext)
	{
		// If instance doesn't exists, create one
		if (_instance == null)
		{
			_instance = new RedBitFW(pContext);
		}
		return _instance;
	}
	
	public void initAnalytics()
	{
		 Log.w("fork","init analytics");
	}

}

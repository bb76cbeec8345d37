// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the handler that
// a login or a dialog left for its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager
{
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory
	{
		public static CallbackManager create()
		{
			return new Impl();
		}
	}

	interface ResultHandler
	{
		void onActivityResult(int resultCode, Intent data);
	}

	class Impl implements CallbackManager
	{
		private final Map<Integer, ResultHandler> mHandlers = new HashMap<Integer, ResultHandler>();

		public void register(int requestCode, ResultHandler handler)
		{
			mHandlers.put(requestCode, handler);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data)
		{
			ResultHandler handler = mHandlers.get(requestCode);
			if (handler == null)
				return false;
			handler.onActivityResult(resultCode, data);
			return true;
		}
	}
}

// Stand-in for an outside runtime the app was packed with, which cannot be had here.
// It does nothing.
package unnamed;

import android.content.Context;

public class u5104
{
	public static void \u4e09(Context context)
	{
	}
}

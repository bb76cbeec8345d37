// Stand-in for an outside runtime the app was packed with, which cannot be had here.
// It does nothing.
package com.KIKOEDVSTHLBYCFB;

import android.content.Context;

public class JVZSAWWKRHDKENGTRLD
{
	public static void LYKHSXAMJQCILOORPCGIINDTAEGXO(Context context)
	{
	}
}

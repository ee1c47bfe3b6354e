/*
 * A record for one layer: a 260-char image path buffer, zero-filled, plus a draw status.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import java.util.Arrays;

class DrawBD_LayerInfoRec
{
	DrawBD_LayerInfoRec()
	{
		Arrays.fill(szLoadImageFilePath, (char)0);
	}
	
    char			szLoadImageFilePath[] = new char[260];
    long			lLayerDrawStatus;					//マルチページ対応
};

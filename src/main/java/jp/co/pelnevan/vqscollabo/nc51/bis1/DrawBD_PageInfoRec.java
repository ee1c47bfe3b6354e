/*
 * A record for one page, whose constructor fills every drawDefine.DRAW_BOARD_MAX_LAYER slot, so
 * LayerInfo entries are non-null whatever lLayerCount holds.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class DrawBD_PageInfoRec
{
	DrawBD_PageInfoRec()
	{
		LayerInfo = new DrawBD_LayerInfoRec[drawDefine.DRAW_BOARD_MAX_LAYER];
		for (int i=0;i<LayerInfo.length;i++)
		{
			LayerInfo[i] = new DrawBD_LayerInfoRec();
		}
	}
    long			lLayerCount;					// レイヤー枚数 0～4枚

    DrawBD_LayerInfoRec LayerInfo[];

    boolean			bWrite;									// リモート書き込み許可
    boolean			bClearBoard;							// 画面消去許可/禁止
    boolean			bOparateSomething;

};

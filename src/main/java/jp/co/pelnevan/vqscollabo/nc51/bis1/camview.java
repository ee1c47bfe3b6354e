/*
 * Plain holder that carries one video frame's pixels, size and send size between classes.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

//動画を受け渡すためのクラス
class camview {
	camview() {
		iData = null;	//RGB_8888でプレーンデータ入れる?
		iW = 0;			//画像の横幅
		iH = 0;			//画像の高さ
		iSendW = 0;
		iSendH = 0;
		iDataSize = 0;
	}
	int[] iData;
	int iW;
	int iH;
	int iSendW;
	int iSendH;
	int iDataSize;
}

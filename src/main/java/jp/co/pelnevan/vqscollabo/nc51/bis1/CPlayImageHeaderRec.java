/*
 * Holds one playback image's header values plus a Width×Height pixel array, with every field set
 * to -1 or null until filled, and a deep copy that makes a new pixel array.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

// ---------------------------------------------------
// 再生画像管理構造体
// ---------------------------------------------------
class CPlayImageHeaderRec {
	// 画像インデックス
	int index;
	// ヘッダサイズ
	long	HeaderSize;
	long Width;
	long Height;
	long bytesPerRow;
	int BitCount;
	long Compression;
	long ImageSize;
	long RGBType;
	// 画素データ（Width * Height）
	int bmp[];

	CPlayImageHeaderRec() {
		index = -1;
		HeaderSize = -1;
		Width = -1;
		Height = -1;
		bytesPerRow = -1;
		BitCount = -1;
		Compression = -1;
		ImageSize = -1;
		RGBType = -1;
		bmp = null;
	}
	
	
	CPlayImageHeaderRec(CPlayImageHeaderRec arg_data) {
		cpy(arg_data);
	}
	
	void cpy(CPlayImageHeaderRec arg_data){
		index = arg_data.index;
		HeaderSize = arg_data.HeaderSize;
		Width = arg_data.Width;
		Height = arg_data.Height;
		bytesPerRow = arg_data.bytesPerRow;
		BitCount = arg_data.BitCount;
		Compression = arg_data.Compression;
		ImageSize = arg_data.ImageSize;
		RGBType = arg_data.RGBType;
		bmp = null;
		// The count is derived from the copied dimensions, e.g. 640×480 gives 307200 ints, and the
		// source bmp must hold at least that many.
		int ilen = (int) Width * (int) Height ;
		bmp = new int[ilen];
		System.arraycopy(arg_data.bmp, 0, bmp, 0, ilen);
	}
}

/*
 * Holds a size count; cpy copies it from another header.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class QueingHeaderRec2 {

	public QueingHeaderRec2() {
		wSize = 0;
	}

	int wSize;
	public void cpy( QueingHeaderRec2 arg_src)
	{
		wSize = arg_src.wSize;
	}
};

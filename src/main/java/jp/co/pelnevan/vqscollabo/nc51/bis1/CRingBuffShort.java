/*
 * Stores short samples in a fixed circular array. Write appends at m_lTail, and Read, Read2 and
 * ReadWithoutUpdateHeadPoint take data from m_lHead. Each copies in one System.arraycopy, or in
 * two when the data crosses the array end. GetReadableSize and GetWriteableSize work out the fill
 * level from the two indexes alone, and reads and writes clamp their counts to those values, so a
 * nearly empty or nearly full buffer gives partial transfers. ReadWithoutUpdateHeadPoint followed
 * by UpdateHeadPoint consumes data in two steps. No method locks, so callers sharing one instance
 * across threads must order the calls themselves.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

/* ******************************************************************** */
/*!
 * @class	CRingBuffShort
 * @brief	short[]リングバッファ
 *
 */
public class CRingBuffShort implements  Cloneable  {

    byte header[];
    //////////////////////////////////////////////////
    // メンバ
    /*! 初期化されたか */
    public boolean			m_fInitialized 	= false;

    /*! リングバッファ */
    private short[]			m_psData 		= null;
    /*! リングバッファサイズ  */
    private long			m_lMaxSize 		= 0;
    /*! Alloc uint[]サイズ   */
    private long			m_lAllocSize 	= 0;
    /*! 読み出しポイント  use DWORD*/
    private long			m_lHead 		= 0;
    /*! 書き込みポイント  use DWORD*/
    private long			m_lTail 		= 0;

    //////////////////////////////////////////////////
    // コンストラクタ
    //////////////////////////////////////////////////
    public CRingBuffShort( long arg_lMaxSize ) {

    	this.m_lMaxSize 	= arg_lMaxSize;
        /*! 満杯と空を区別するため1要素多く確保 */
        m_lAllocSize	= this.m_lMaxSize + 1;

        /*! 読み出しポイント  use uint  */
        this.m_lHead	= 0;
        /*! 書き込みポイント  use uint  */
        this.m_lTail	= 0;
        // A size of zero or less leaves m_psData null and m_fInitialized false, and both size
        // queries then report 0; the int cast means the slot count must fit an array index.
        if( this.m_lMaxSize > 0 ) this.m_psData = new short[(int)this.m_lAllocSize];
        if( this.m_psData != null ) this.m_fInitialized = true;
    }

    //////////////////////////////////////////////////
    // Public 関数
    //////////////////////////////////////////////////
    /*! 読み出し */
    public long Read( short[]arg_sBuf, long lSize ) {
            long lReadSize = 0;
            // These early exits return 0 without touching the indexes; Read2 has no such exits and
            // relies on the clamp alone.
            if( arg_sBuf.length == 0 ) return( lReadSize );
            else if( lSize == 0 ) return( lReadSize );
            // Because of this clamp, arg_sBuf must have room for at least lReadSize elements, or
            // System.arraycopy throws IndexOutOfBoundsException.
            lReadSize	= Math.min( GetReadableSize(), lSize );
                    /*! 読み出しポイントが書き込みポイントより先の場合 */
            if( m_lHead < m_lTail ) {
                /*! 読み出しサイズ分だけコピー */
                System.arraycopy( m_psData, (int)m_lHead, arg_sBuf, 0, (int)lReadSize );
            } else {
                /*! リングバッファサイズ以内の場合 */
                if( m_lAllocSize - m_lHead >= lReadSize ) {
                    /*! 読み出しサイズ分だけコピー */
                    System.arraycopy( m_psData, (int)m_lHead, arg_sBuf, 0, (int)lReadSize );
                } else { 		/*! 周回する場合 */
                    /*! 読み出しポイントからリングバッファ終端までコピー */
                    System.arraycopy( m_psData, (int)m_lHead, arg_sBuf, 0, (int)(m_lAllocSize - m_lHead) );
                    /*! リングバッファ先頭から次の読み出しポイントの前までコピー */
                    System.arraycopy( m_psData,  0, arg_sBuf, (int)(m_lAllocSize - m_lHead), (int)(lReadSize - (m_lAllocSize - m_lHead)) );
                }
            }
            /*! 読み出しポイントを更新 */
            m_lHead = (m_lHead + lReadSize) % m_lAllocSize;
            // Example with 5 slots, head 3 and tail 2: readable is 4, but only 2 slots remain
            // before the array end, so slots 3–4 and then 0–1 are copied, and head becomes (3+4)%5
            // = 2, equal to tail, meaning empty.
            return lReadSize;
        }
    /*! 読み出し2 */
    public long Read2( short[]arg_sBuf, long lSize ) {
        long lReadSize = 0;

        // Same copy logic as Read; lSize 0 clamps to 0, copies nothing and leaves head unchanged.
        lReadSize	= Math.min( GetReadableSize(), lSize );
                /*! 読み出しポイントが書き込みポイントより先の場合 */
        if( m_lHead < m_lTail ) {
            /*! 読み出しサイズ分だけコピー */
            System.arraycopy( m_psData, (int)m_lHead, arg_sBuf, 0, (int)lReadSize );
        } else {
            /*! リングバッファサイズ以内の場合 */
            if( m_lAllocSize - m_lHead >= lReadSize ) {
                /*! 読み出しサイズ分だけコピー */
                System.arraycopy( m_psData, (int)m_lHead, arg_sBuf, 0, (int)lReadSize );
            } else { 		/*! 周回する場合 */
                /*! 読み出しポイントからリングバッファ終端までコピー */
                System.arraycopy( m_psData, (int)m_lHead, arg_sBuf, 0, (int)(m_lAllocSize - m_lHead) );
                /*! リングバッファ先頭から次の読み出しポイントの前までコピー */
                System.arraycopy( m_psData,  0, arg_sBuf, (int)(m_lAllocSize - m_lHead), (int)(lReadSize - (m_lAllocSize - m_lHead)) );
            }
        }
        /*! 読み出しポイントを更新 */
        m_lHead = (m_lHead + lReadSize) % m_lAllocSize;
        return lReadSize;
    }
    /*! 読み出しポイントを更新せずに読み出し */
    public long ReadWithoutUpdateHeadPoint( short[]header, long lSize ) {
        // Copies as Read does into the caller's array (the parameter header shadows the field of
        // that name) but never moves m_lHead, so the same data can be read again or consumed later
        // through UpdateHeadPoint.
        long lReadSize = 0;

        lReadSize	= Math.min( GetReadableSize(), lSize );
        /*! コピー長はlSizeを超えない */
        int ilen = (int)lReadSize;
        // ilen is the copy length, bounded by lSize.
        if( lReadSize > (int)lSize ) ilen = (int)lSize;
        /*! 読み出しポイントが書き込みポイントより先の場合 */
        if( m_lHead < m_lTail ) {
            /*! 読み出しサイズ分だけコピー */
                System.arraycopy( m_psData, (int)(m_lHead), header, 0, ilen );
        } else {
            /*! リングバッファサイズ以内の場合 */
                    if( m_lAllocSize - m_lHead >= lReadSize ) {
                        /*! 読み出しサイズ分だけコピー */
                        System.arraycopy( m_psData, (int)m_lHead, header ,0, ilen );
                    } else { 		/*! 周回する場合 */
                        /*! 読み出しポイントからリングバッファ終端までコピー */
                        ilen = (int)(m_lAllocSize - m_lHead);
                        // The first piece runs from head to the array end, capped at lSize.
                        if( ilen > (int)lSize ) ilen = (int)lSize;
                        System.arraycopy( m_psData, (int)m_lHead, header, 0, ilen );
                        int iDst = ilen;
                        /*! リングバッファ先頭から次の読み出しポイントの前までコピー */
                        if( (int)lSize >= iDst ) {
                            // The second piece starts at slot 0 and lands right after the first
                            // piece; it is the rest of lReadSize, limited to what lSize leaves
                            // after the first piece.
                            ilen = (int)(lReadSize - (m_lAllocSize - m_lHead));
                            if( ilen > (int)(lSize - (m_lAllocSize - m_lHead)) ) ilen = (int)(lSize - (m_lAllocSize - m_lHead));
                            System.arraycopy( m_psData,  0, header, iDst, ilen );
                        }
                    }
                }
        // Returns the clamped count even though head is unchanged, so the caller can pass it to
        // UpdateHeadPoint to consume exactly what was peeked.
        return lReadSize;
    }
    /**
     * Advances head modulo the slot count without checking GetReadableSize; lSize must not exceed
     * the readable count, or head passes tail and later size queries misread the fill level.
     */
    public void UpdateHeadPoint( long lSize) {
    /*! 読み出しポイントを更新 */
        m_lHead	= (m_lHead + lSize) % m_lAllocSize;
    }
    /*! 書き込み */
    public long Write( short[]arg_sBuf, long lSize ) {
            /*!  まだ書き込める大きさ */
            long   lWriteSize = GetWriteableSize();
            // Example with 5 slots, head 2 and tail 4: free space is 2, so only 2 of a 3-element
            // request fit, going to slot 4 and then slot 0, and tail becomes (4+2)%5 = 1, one
            // behind head, which means full.
            if( lWriteSize > lSize ) lWriteSize = lSize;
            /*! リングバッファ先頭に書き込みポイント */
            if( m_lTail < m_lHead ) {
                /*! 書き込みサイズ分だけコピー */
                System.arraycopy( arg_sBuf, 0, m_psData, (int)m_lTail, (int)lWriteSize );
            } else {
                /*! リングバッファサイズ以内の場合 */
                if( m_lAllocSize - m_lTail >= lWriteSize ) {
                    /*! 書き込みサイズ分だけコピー */
                    System.arraycopy( arg_sBuf, 0, m_psData, (int)m_lTail, (int)lWriteSize );
                } else { 		/*! 周回する場合 */
                    /*! 書き込みポイントからリングバッファ終端までコピー */
                    System.arraycopy( arg_sBuf, 0, m_psData, (int)m_lTail, (int)( m_lAllocSize - m_lTail) );
                    /*! リングバッファ先頭から次の読み出しポイントの前までコピー */
                    System.arraycopy( arg_sBuf, (int)(m_lAllocSize - m_lTail), m_psData, 0, (int)(lWriteSize - (m_lAllocSize - m_lTail)) );
                }
            }
            /*!  書き込みポイントを更新 */
            m_lTail = (m_lTail + lWriteSize) % m_lAllocSize;
            // The result can be smaller than lSize; the remaining elements of arg_sBuf are not
            // stored.
            return lWriteSize;
        }
    /*! 読み出しポイントと書き込みポイントの位置関係 */
        public long GetReadableSize() {
            long lReadable = 0;
            // Without an array both size queries return 0.
            if( m_psData != null ) {
                long lHead = m_lHead;
                long lTail = m_lTail;
                // head <= tail means one contiguous run, empty when the two are equal; otherwise
                // the data wraps, e.g. 5 slots, head 3, tail 1 gives 5-3+1 = 3.
                if( lHead <= lTail )
                    lReadable = lTail - lHead;
                else
                    lReadable = m_lAllocSize - lHead + lTail;
            }
            return( lReadable );
        }
        public long GetWriteableSize() {
        long lWritable = 0;
        if( m_psData != null ) {
            long lTail = m_lTail;
            long lHead = m_lHead;
            // With head 0, tail 0 and 5 slots the raw count is 5, and after the subtraction below
            // it is 4, which equals m_lMaxSize.
            if( lTail < lHead ) lWritable = lHead - lTail;
            else lWritable = ( m_lAllocSize - lTail + lHead );
            /*!  バッファ使いきりではm_dwHead=m_dwTailになるので1引いておく */
            if( lWritable > 0 ) lWritable -= 1;
        }
        return( lWritable );
    }
    /**
     * Empties the buffer by resetting both indexes; the old values stay in the array until later
     * writes overwrite them.
     */
    public void Clear() {
            m_lTail = 0;
            m_lHead = 0;
        }
}

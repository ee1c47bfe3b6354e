/*
 * Wraps a plain Object meant to serve as a lock. Uninitialize synchronizes on it and then drops
 * it, while Initialize, Lock and UnLock only return true, so mutual exclusion comes only from code
 * that synchronizes on m_CriticalSection itself.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

/*! CriticalSectionクラス
 *
 * @class	CSyncObject
 * @brief	排他制御するクラス
 *
 */
public class CSyncObject implements Cloneable{
    /*! クリティカルセクション */
    public Object m_CriticalSection = null;

    /*! コンストラクタ */
    public CSyncObject() {
        m_CriticalSection = new Object();
    }

    /*! 初期化 */
    public boolean Initialize() {
        return( true );
    }

    /*! 後処理 */
    public boolean Uninitialize() {
        boolean fRet = true;

        if( m_CriticalSection != null ) {
                                        /*! 排他制御 */
            synchronized (m_CriticalSection) {
                m_CriticalSection = null;
            }
        }
        return( fRet );
    };
    /*! ロック */
    public boolean Lock() {
        return( true );
    }
    /*! アンロック */
    public boolean UnLock() {
        return( true );
    }
    public CSyncObject clone() {
        CSyncObject clone = null;
        // Object.clone copies fields, so the clone shares the same m_CriticalSection object; null
        // is returned only if cloning is refused.
        try { clone = (CSyncObject)super.clone();
        } catch( CloneNotSupportedException e ) {	}
        return clone;
    }
};

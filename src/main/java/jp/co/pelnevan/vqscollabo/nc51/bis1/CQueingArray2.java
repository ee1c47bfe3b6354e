/*
 * Fixed-capacity ring buffer of QueingDataRec2 records, each holding a header and a payload of
 * Header.wSize bytes. One slot more than the requested size is allocated, so read == write means
 * empty and a full queue leaves one slot unused. Callers check CheckEnablePush before PushData and
 * GetSize before PopData, as those two do not check bounds themselves. Most operations lock the
 * m_CriticalSection of the shared CSyncObject when it exists, so one lock can guard several users;
 * without it they run unsynchronized.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

class CQueingArray2 {
	int ilen;

	int m_lMaxQueSize;
	int m_lAllocSize;
	int m_lReadPointer;
	int m_lWritePointer;

	CSyncObject m_objCQueingArray2;
	/**
	 * Slots indexed by the two pointers; each slot holds a record from construction until
	 * destruction.
	 */
	QueingDataRec2[] m_pQueingData;

	//------------------------------------------------
	// constructor
	//------------------------------------------------
	public CQueingArray2(CSyncObject pCSyncObject, int lQueSize){
		m_lMaxQueSize = lQueSize;
		m_lAllocSize = m_lMaxQueSize + 1;

		m_lReadPointer = 0;
		m_lWritePointer = 0;

		m_objCQueingArray2 = pCSyncObject;

		m_pQueingData = new QueingDataRec2[m_lAllocSize];

		for (int ii = 0; ii < m_lAllocSize; ii++){
			m_pQueingData[ii] = new QueingDataRec2();
		}
	}

	//------------------------------------------------
	// PushData
	//------------------------------------------------
	public void PushData(QueingDataRec2 arg_qdr2){
		try{
			boolean fUseCritical = false;

			if ((m_objCQueingArray2 != null)
					&& (m_objCQueingArray2.m_CriticalSection != null)){
				synchronized (m_objCQueingArray2.m_CriticalSection){
					if (m_pQueingData[m_lWritePointer].pbData != null){
						m_pQueingData[m_lWritePointer].pbData = null;
					}

					m_pQueingData[m_lWritePointer].Header.cpy(arg_qdr2.Header);

					if (arg_qdr2.Header.wSize > 0){
						m_pQueingData[m_lWritePointer].pbData = new byte[arg_qdr2.Header.wSize];
						System.arraycopy(
								arg_qdr2.pbData,
								0,
								m_pQueingData[m_lWritePointer].pbData,
								0,
								m_pQueingData[m_lWritePointer].pbData.length);
					}

					m_lWritePointer++;
					m_lWritePointer %= m_lAllocSize;
					fUseCritical = true;
				}
			}

			if (!fUseCritical){
				if (m_pQueingData[m_lWritePointer].pbData != null){
					m_pQueingData[m_lWritePointer].pbData = null;
				}

				m_pQueingData[m_lWritePointer].Header.cpy(arg_qdr2.Header);

				if (arg_qdr2.Header.wSize > 0){
					m_pQueingData[m_lWritePointer].pbData = new byte[arg_qdr2.Header.wSize];
					System.arraycopy(
							arg_qdr2.pbData,
							0,
							m_pQueingData[m_lWritePointer].pbData,
							0,
							m_pQueingData[m_lWritePointer].pbData.length);
				}

				m_lWritePointer++;
				m_lWritePointer %= m_lAllocSize;
			}
		}
		catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	//------------------------------------------------
	// PopData
	//------------------------------------------------
	public void PopData(QueingDataRec2 pData){
		try{
			boolean fUseCritical = false;

			if ((m_objCQueingArray2 != null)
					&& (m_objCQueingArray2.m_CriticalSection != null)){
				synchronized (m_objCQueingArray2.m_CriticalSection){
					pData.Header.cpy(m_pQueingData[m_lReadPointer].Header);

					if (m_pQueingData[m_lReadPointer].Header.wSize > 0){
						pData.pbData = new byte[m_pQueingData[m_lReadPointer].Header.wSize];
						System.arraycopy(m_pQueingData[m_lReadPointer].pbData,
								0,
								pData.pbData,
								0,
								pData.Header.wSize);
					}

					m_lReadPointer++;
					m_lReadPointer %= m_lAllocSize;
					fUseCritical = true;
				}
			}

			if (!fUseCritical){
				pData.Header.cpy(m_pQueingData[m_lReadPointer].Header);

				if (m_pQueingData[m_lReadPointer].Header.wSize > 0){
					pData.pbData = new byte[m_pQueingData[m_lReadPointer].Header.wSize];
					System.arraycopy(m_pQueingData[m_lReadPointer].pbData,
							0,
							pData.pbData,
							0,
							pData.Header.wSize);
				}

				m_lReadPointer++;
				m_lReadPointer %= m_lAllocSize;
			}
		}
		catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * Peeks at the head record under the lock without moving the read pointer;
	 * PopDataWithOutUpdateQue does the same without locking.
	 */
	void PopDataWithOutUpdate(QueingDataRec2 pData){
		boolean fUseCritical = false;

		if ((m_objCQueingArray2 != null)
				&& (m_objCQueingArray2.m_CriticalSection != null)){
			synchronized (m_objCQueingArray2.m_CriticalSection){
				pData.cpy(m_pQueingData[m_lReadPointer]);
				fUseCritical = true;
			}
		}

		if (!fUseCritical){
			pData.cpy(m_pQueingData[m_lReadPointer]);
		}
	}

	//------------------------------------------------
	// PopDataWithOutUpdateQue
	//------------------------------------------------
	public void PopDataWithOutUpdateQue(QueingDataRec2 pData){
		pData.cpy(m_pQueingData[m_lReadPointer]);
	}

	//------------------------------------------------
	// Update
	//------------------------------------------------
	public void Update(long lCount){
		if (m_objCQueingArray2 != null){
			if (m_objCQueingArray2.m_CriticalSection != null){
				synchronized (m_objCQueingArray2.m_CriticalSection){
					UpdateQue(lCount);
				}
			}
			else{
				UpdateQue(lCount);
			}
		}
		else{
			UpdateQue(lCount);
		}
	}

	//------------------------------------------------
	// UpdateQue
	//------------------------------------------------
	public void UpdateQue(long lCount){
		for (int ii = 0; ii < lCount; ii++){
			m_pQueingData[m_lReadPointer].Header.wSize = 0;
			m_pQueingData[m_lReadPointer].pbData = null;

			m_lReadPointer++;
			m_lReadPointer %= m_lAllocSize;
		}
	}

	//------------------------------------------------
	// GetSize
	//------------------------------------------------
	long GetSize(){
		long n;
		if (m_objCQueingArray2 != null){
			if (m_objCQueingArray2.m_CriticalSection != null){
				synchronized (m_objCQueingArray2.m_CriticalSection){
					n = GetSizeQue();
				}
			}
			else{
				n = GetSizeQue();
			}
		}
		else{
			n = GetSizeQue();
		}

		return n;
	}

	private long GetSizeQue(){
		long lRet;

		m_lWritePointer %= m_lAllocSize;
		m_lReadPointer %= m_lAllocSize;

		lRet = ((m_lWritePointer >= m_lReadPointer) ? m_lWritePointer - m_lReadPointer : (m_lAllocSize - m_lReadPointer) + m_lWritePointer);

		return lRet;
	}

	//------------------------------------------------
	// CheckEnablePush
	//------------------------------------------------
	public boolean CheckEnablePush(boolean fUseEmargency){
		long n = 0;
		long lQueNum = 0;

		try{
			if (m_objCQueingArray2 != null){
				if (m_objCQueingArray2.m_CriticalSection != null){
					synchronized (m_objCQueingArray2.m_CriticalSection){
						n = CheckEnablePushQue(fUseEmargency);
					}
				}
				else{
					n = CheckEnablePushQue(fUseEmargency);
				}
			}
			else{
				n = CheckEnablePushQue(fUseEmargency);
			}
		}
		catch (NullPointerException e){
			e.printStackTrace();
		}

		return n > lQueNum;
	}

	private long CheckEnablePushQue(boolean fUseEmargency){
		long lRet;

		m_lWritePointer %= m_lAllocSize;
		m_lReadPointer %= m_lAllocSize;

		lRet = ((m_lWritePointer < m_lReadPointer) ? m_lReadPointer - m_lWritePointer : (m_lAllocSize - m_lWritePointer) + m_lReadPointer);

		if (lRet > 0){
			lRet--;
		}

		return lRet;
	}

	//------------------------------------------------
	// Dump
	//------------------------------------------------
	public void Dump(){
		if (m_objCQueingArray2 != null){
			if (m_objCQueingArray2.m_CriticalSection != null){
				synchronized (m_objCQueingArray2.m_CriticalSection){
					DumpQue();
				}
			}
			else{
				DumpQue();
			}
		}
		else{
			DumpQue();
		}
	}

	private void DumpQue(){
		int ii;

		m_lReadPointer = 0;
		m_lWritePointer = 0;

		for (ii = 0; ii < m_lAllocSize; ii++){
			m_pQueingData[ii].pbData = new byte[1];
		}
	}

	//------------------------------------------------
	// destruction
	//------------------------------------------------
	public void destruction(){
		if (m_objCQueingArray2 != null){
			if (m_objCQueingArray2.m_CriticalSection != null){
				synchronized (m_objCQueingArray2.m_CriticalSection){
					destructionQue();
				}
			}
			else{
				destructionQue();
			}
		}
		else{
			destructionQue();
		}

		m_lMaxQueSize = 0;
		m_lAllocSize = 0;
		m_lReadPointer = 0;
		m_lWritePointer = 0;
		m_pQueingData = null;
	}

	private void destructionQue(){
		int ii;

		m_lReadPointer = 0;
		m_lWritePointer = 0;

		for (ii = 0; ii < m_lAllocSize; ii++){
			m_pQueingData[ii].clear();
			m_pQueingData[ii] = null;
		}
	}
}

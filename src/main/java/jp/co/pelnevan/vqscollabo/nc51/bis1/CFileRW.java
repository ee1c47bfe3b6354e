/*
 * Reads and writes one file chosen by an open call, and keeps the mode, output stream and last
 * error message in fields. Every open begins with Close, which closes the output stream of a
 * write-mode file and then resets the state through init. Open_Read only checks that the file
 * exists, and ReadData opens a fresh input stream on each call. Open_Write holds a
 * FileOutputStream that WriteData writes to in sequence until Close. WriteStrLine appends through
 * a stream of its own. Failures are recorded as text for GetErrStr.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CFileRW {
    public CFileRW() {
        init();
    }

    /**
     * No stream is opened here; ReadData opens its own stream each time it is called.
     */
    public boolean Open_Read(String lpszFilePath, boolean bTxtOrBin) {
        Close();
        m_bReadOrWrite = true;
        m_bTxtOrBin = bTxtOrBin;

        // ファイルを開く
        m_file = new File(lpszFilePath);
        boolean bOpen = m_file.exists();
        if (!bOpen)
            m_strLastError = "ファイルが開けませんでした";
        return bOpen;
    }

    // 開く前にCloseをコールしてない場合
    // その時にClose()されるように
    // bReCreate==trueなら空のファイルが作成される
    public boolean Open_Write(String lpszFilePath, boolean bTxtOrBin, boolean bReCreate) {
        boolean bOpen = false;
        Close();
        m_bReadOrWrite = false;
        m_bTxtOrBin = bTxtOrBin;
        // ファイルを開く
        if (bReCreate == true) {
            m_file = new File(lpszFilePath);
            if (m_file.exists() == true) m_file.delete();
            try {
                m_file.createNewFile();
                // Runs chmod in a shell to make the new file readable and writable by everyone,
                // then destroys the process handle straight away.
                Process p = Runtime.getRuntime().exec("chmod a+rwx "+lpszFilePath);
                p.destroy();
                // The stream is opened without append and stays open for WriteData until Close.
                m_output = new FileOutputStream(m_file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bOpen = true;
        } else {
            // The file is not recreated here, but the stream is still opened without append, so
            // existing content is truncated; a missing file returns false.
            m_file = new File(lpszFilePath);
            bOpen = m_file.exists();
            if (bOpen == true){
                try {
                    m_output = new FileOutputStream(m_file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!bOpen)
            m_strLastError = "ファイルが開けませんでした";
        return bOpen;
    }

    public void Close() {
        // The output stream is closed only for a write-mode open whose file still exists.
        if ((m_file != null) && (m_file.exists() == true))
        {
            if (m_bReadOrWrite == false) {
                try {
                    m_output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            m_file = null;
        }
        // init clears m_file, so a second Close only resets the fields again.
        init();
    }

    public boolean ReadData(byte[] pBuff, long ulBuffSize, long ulStartOffset) {
        boolean bRet = false;
        // ファイルがあるか
        if (m_file.exists() == false)
            return false;
        // 読み込みモードか
        if (m_bReadOrWrite == false)
            return false;
        // ファイルの最後を超えてないか
        if (ulStartOffset >= m_file.length())
            return false;

        // 読み込み処理
        if (ulStartOffset > 0)
        {
            if (m_ulCurrentPos == ulStartOffset)
            {}
            else
                m_ulCurrentPos = ulStartOffset;
        }

        // Each call reads from a new stream that starts at the beginning of the file and skips to
        // ulStartOffset.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(m_file);
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            fis.skip(ulStartOffset);
            // m_ibSize gets the number of bytes actually read, which is fewer than ulBuffSize near
            // the end of the file.
            m_ibSize = fis.read(pBuff, 0, (int)ulBuffSize);
            fis.close();
            bRet = true;
        } catch (IOException e) {
            e.printStackTrace();
            m_strLastError = e.getMessage();
        }

        return bRet;
    }

    public boolean WriteData(byte[] pBuff, long ulBuffSize, long ulStartOffset) {
        boolean bRet = false;
        // ファイルがあるか
        if (m_file.exists() == false)
            return bRet;
        // 書き込みモードか
        if (m_bReadOrWrite == true)
            return bRet;
        if (pBuff == null)
            return bRet;

        // ファイルの最後を超えてないか
        if (ulStartOffset > m_file.length()) {
            return bRet;
        }
        // 書き込み処理
        if (ulStartOffset > 0)
        {
            if (m_ulCurrentPos == ulStartOffset){}
            else
            {
                m_ulCurrentPos = ulStartOffset;
            }
        }

        try {
            // Bytes go at the current position of the stream opened by Open_Write, which advances
            // with each call; ulStartOffset is only checked and stored in m_ulCurrentPos.
            m_output.write(pBuff, 0, (int)ulBuffSize);
        } catch (IOException e) {
            e.printStackTrace();
            m_strLastError = e.getMessage();
        }

        bRet = true;
        return bRet;
    }

    public boolean WriteStrLine(String lpStr, boolean bAddCRLF) {
        boolean bRet = false;
        String strLine;
        // An empty string returns false without touching the file.
        if (lpStr.length() <= 0) return bRet;
        strLine = lpStr;

        // 行末を付け足す
        strLine += "\r\n";

        byte[] lpData = strLine.getBytes();

        FileOutputStream fos = null;
        try {
            // Opens a new stream on every call, which adds this line at the end of the file;
            // CRLF is always added whatever bAddCRLF says.
            fos = new FileOutputStream(m_file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            m_strLastError = e.getMessage();
        }
        try {
            fos.write(lpData);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            m_strLastError = e.getMessage();
        }
        return bRet;
    }

    public long GetSize() {
        return m_file.length();
    }

    public boolean GetExists() {
        return m_file.exists();
    }
    public String GetErrStr() {
        return m_strLastError;
    }

    private void init() {
        m_file			= null;
        m_bReadOrWrite		= true;
        m_ulCurrentPos	= 0;
        m_strLastError	= "";
        m_bTxtOrBin = false;
    }

    File m_file;
    FileOutputStream m_output = null;
    /**
     * true means read mode and false means write mode; ReadData and WriteData each return false in
     * the other mode.
     */
    boolean m_bReadOrWrite;
    boolean m_bTxtOrBin;
    long m_ulCurrentPos;
    String	m_strLastError;
    public int m_ibSize;
}

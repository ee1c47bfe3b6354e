/*
 * Bundles five EditText references, for the total, audio and video values and the audio and video
 * targets; all start null.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.widget.EditText;

class recvStatus{
    EditText m_etTotal;
    EditText m_etAudio;
    EditText m_etVideo;
    EditText m_etAudioTarget;
    EditText m_etVideoTarget;
    recvStatus(){
        m_etTotal = null;
        m_etAudio = null;
        m_etVideo = null;
        m_etAudioTarget = null;
        m_etVideoTarget = null;
    }
}

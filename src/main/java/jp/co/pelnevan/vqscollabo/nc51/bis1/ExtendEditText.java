/*
 * An EditText that also acts as a TextWatcher. beforeTextChanged records the text length, and
 * afterTextChanged compares against it to skip deletions, scanning spans for UnderlineSpan only
 * after an edit that did not shorten the text.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class ExtendEditText extends EditText implements TextWatcher{
	int m_iCurrentLength = 0;
	
	public ExtendEditText(Context context) {
		super(context);
	}
	
	public ExtendEditText (Context context, AttributeSet attrs) {
		super(context, attrs); 
	}
	
	public ExtendEditText (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg_cs, int arg_iStart, int arg_iCount, int arg_iAfter) {
		// Captured before each edit so that afterTextChanged can spot a deletion; e.g. 5 chars
		// before and 4 after returns early.
		m_iCurrentLength = arg_cs.toString().length();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int arg_iStart, int arg_iBefore, int arg_iCount) {
	}
	
	@Override
	public void afterTextChanged(Editable arg_et) {
		if(arg_et.toString().length()<m_iCurrentLength){
			return;
		}
	    // Scans the whole text, from 0 to length, for spans of any type.
	    Object[] spanned = arg_et.getSpans(0, arg_et.length(), Object.class);
	    if (spanned != null) {
	        for (Object o : spanned) {
	            if (o instanceof UnderlineSpan) {
	            }
	        }
	    }
	}
	
}

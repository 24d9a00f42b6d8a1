package com.bratedex.base.callback;

/**
 * data varies: a checkbox passes its key, a date field its displayed text, and a dropdown the
 * selected key.
 */
public interface InputCallBack {
     void onChanged(boolean isValid, Object data);
}

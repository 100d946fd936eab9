package com.zalrador.message.utils;

import com.zalrador.utils.SharedPreferencesUtil;

/**
 * SharedPreferencesUtil under the name the base screens call (putString, getString).
 */
public class PreferencesUtils extends SharedPreferencesUtil {
}

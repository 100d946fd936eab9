package com.zalrador.converter;

import java.util.Map;

/**
 * Converts between text and Map<String, Object>. The interface sets no rule for null or malformed
 * input.
 */
public interface MessageConverter {
    /**
     * 将字符串转换成map
     * @param msg
     * @return
     */
    public Map<String, Object> convertStringToMap(String msg);

    /**
     * 将map转换成字符串
     * @param msg
     * @return
     */
    public String convertMapToString(Map<String, Object> msg);
}

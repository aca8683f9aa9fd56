/*
 * Writes any object as JSON through one shared Jackson ObjectMapper.
 */
package com.melreria.modules.commons.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 功能概要：JSON工具类
 * 
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 将对象转换为JSON字符串
     * 
     * @param object
     * @return JSON字符串
     */
    public static String buildJsonString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // The unchecked wrapper lets callers serialize without handling Jackson's checked
            // exception, and it keeps the cause.
            throw new IllegalArgumentException(e);
        }
    }
}

package com.velvera.ipmi.util;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers (center, isBlank, isNotBlank ...): those of commons-lang3.
 */
public class StringUtil extends StringUtils {
}

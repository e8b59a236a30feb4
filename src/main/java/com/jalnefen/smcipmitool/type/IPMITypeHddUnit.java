/*
 * Empty abstract base, extended by IPMITypeLogHddUnit.
 */
package com.jalnefen.smcipmitool.type;

public abstract class IPMITypeHddUnit {
}

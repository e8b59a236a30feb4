package com.velvera.ipmi.blade;

/**
 * Motherboard sensor block of the B7DCL blade board (type 0x07 in MBSensorEntityFactory). Its
 * sensor layout, ranges and failure report are those of the B7DBE board.
 */
public class MB_B7DCL_SensorEntity extends MB_B7DBE_SensorEntity {
}

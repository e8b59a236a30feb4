package com.velvera.ipmi.blade;

/**
 * Motherboard sensor block of the BHDGT blade board (type 0x10 in MBSensorEntityFactory). Its
 * sensor layout, ranges and failure report are those of the B8DTG board.
 */
public class MB_BHDGT_SensorEntity extends MB_B8DTG_SensorEntity {
}

package com.velvera.ipmi.blade;

/**
 * Motherboard sensor block of the BHQG6 blade board (type 0x11 in MBSensorEntityFactory). Its
 * sensor layout, ranges and failure report are those of the BHQME board.
 */
public class MB_BHQG6_SensorEntity extends MB_BHQME_SensorEntity {
}

package com.velvera.ipmi.blade;

/**
 * Motherboard sensor block of the BHDME blade board (type 0x05 in MBSensorEntityFactory). Its
 * sensor layout, ranges and failure report are those of the BHQME board.
 */
public class MB_BHDME_SensorEntity extends MB_BHQME_SensorEntity {
}

package com.velvera.ipmi.blade;

/**
 * Motherboard sensor block of the B9DR6 blade board (type 0x13, 0x17 and 0x18 in
 * MBSensorEntityFactory). Its sensor layout, ranges and failure report are those of the B9DRT
 * board.
 */
public class MB_B9DR6_SensorEntity extends MB_B9DRT_SensorEntity {
}

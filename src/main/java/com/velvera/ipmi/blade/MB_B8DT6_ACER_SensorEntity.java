package com.velvera.ipmi.blade;

/**
 * Motherboard sensor block of the B8DT6 (ACER) blade board (type 0x0e in MBSensorEntityFactory).
 * Its sensor layout, ranges and failure report are those of the B8DTT_ACER board.
 */
public class MB_B8DT6_ACER_SensorEntity extends MB_B8DTT_ACER_SensorEntity {
}

package com.velvera.ipmi.blade;

/**
 * Motherboard sensor block of the B8DT6E blade board (type 0x08-0x0a and 0x0d in
 * MBSensorEntityFactory). Its sensor layout, ranges and failure report are those of the B8DTT
 * board.
 */
public class MB_B8DT6E_SensorEntity extends MB_B8DTT_SensorEntity {
}

package com.velvera.ipmi.blade;

import java.util.Observable;

/**
 * Told when a polling entity (BladeSystemEntity, MicroBladeEntity) loses its connection: login or
 * logout failed.
 */
public interface DisconnectListener {

    void disconnect(Observable source);
}

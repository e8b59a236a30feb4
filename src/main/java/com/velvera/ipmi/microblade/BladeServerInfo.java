package com.velvera.ipmi.microblade;

/**
 * Server record of one MicroBlade blade slot. MicroBladeEntity keeps one per slot by index; no
 * query fills it.
 */
public class BladeServerInfo extends AbstractModuleInfo {
}

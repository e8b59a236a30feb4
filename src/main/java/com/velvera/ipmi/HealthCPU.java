/*
 * Adds no fields or methods; all state and behaviour come from HealthComponent.
 */
package com.velvera.ipmi;

public class HealthCPU extends HealthComponent {
}

/*
 * Contract for an LED backend; the implementations shown return false when a query or switch
 * fails.
 */
package com.motorola.dlight;

public interface ILedController {

    public abstract boolean isTurnedOn();

    public abstract boolean turnOn();

    public abstract boolean turnOff();

}

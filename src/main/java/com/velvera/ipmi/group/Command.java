/*
 * Abstract host command: subclasses read the untyped option set beforehand and return a Result
 * from execute(Host).
 */
package com.velvera.ipmi.group;

public abstract class Command {
    Object option = null;

    public void setOption(Object option) {
        this.option = option;
    }

    public abstract Result execute(Host host);
}

/*
 * Single-method callback taking one untyped argument; Alert passes null.
 */
package com.example.bottomnavigation.interfaces;

public interface ICallback {
    void execute(Object s);
}

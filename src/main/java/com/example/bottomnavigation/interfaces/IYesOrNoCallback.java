/*
 * Two-outcome callback whose methods each accept a value of any type.
 */
package com.example.bottomnavigation.interfaces;

public interface IYesOrNoCallback {
    public <T> void onYes(T data);
    public <T> void onNo(T data);
}

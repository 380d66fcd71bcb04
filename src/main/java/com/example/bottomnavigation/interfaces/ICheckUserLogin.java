/*
 * Two-stage check contract: one stage gets a login entity, the other a boolean.
 */
package com.example.bottomnavigation.interfaces;

import com.example.bottomnavigation.entity.UserLoginEntity;

public interface ICheckUserLogin {
    void firstCheck(UserLoginEntity userLoginEntity);
    void secondCheck(boolean post);
}

/*
 * Enum singleton holding only INSTANCE, with no fields or methods.
 */
package com.dortara.SelranoRTCEngine.core;

/**
 * 群组管理对象
 */

public enum GroupEngineManger {
    INSTANCE;
}

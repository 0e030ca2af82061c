package com.yanzhenjie.permission;

/**
 * Stand-in for AndPermission's Action: told the granted or the denied permissions.
 */
public interface Action<T> {
    void onAction(T data);
}

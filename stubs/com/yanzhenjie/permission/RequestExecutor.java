package com.yanzhenjie.permission;

/**
 * Stand-in for AndPermission's RequestExecutor: goes on with a paused request.
 */
public interface RequestExecutor {
    void execute();
}

/*
 * Task completion callback whose handler is empty, so the result of the completed Void task,
 * including any failure, is ignored.
 */
package com.zalbezo.gp;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class TaskCompleteListener implements OnCompleteListener<Void> {
    final EyouSDK sdk;

    TaskCompleteListener(EyouSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
    }
}

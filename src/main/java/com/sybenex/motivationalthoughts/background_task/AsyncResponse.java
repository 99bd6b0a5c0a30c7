/*
 * Callback interface whose one method receives a String output.
 */
package com.sybenex.motivationalthoughts.background_task;

public interface AsyncResponse {
    void processFinish(String output);
}

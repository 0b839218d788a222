/*
 * Stand-in for LitePal's UpdateOrDeleteCallback (LitePal was never on Maven Central): told the
 * number of rows an asynchronous update changed.
 */
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {
    void onFinish(int rowsAffected);
}

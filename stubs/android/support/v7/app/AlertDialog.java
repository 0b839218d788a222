/*
 * Stand-in for the Android Support Library's AlertDialog: AppCompat needs its own theme and
 * resources, which aapt v1 cannot build, so this hands on to the framework's AlertDialog.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A bare framework dialog; the support builder also sets a title, message and buttons.
         */
        public AlertDialog create() {
            return new AlertDialog(context);
        }
    }
}

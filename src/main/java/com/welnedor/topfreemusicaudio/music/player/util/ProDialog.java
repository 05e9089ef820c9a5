package com.welnedor.topfreemusicaudio.music.player.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 共用的"加载中"对话框。
 */
public class ProDialog {

    private static ProgressDialog dialog = null;
    private static Context dialogContext = null;

    /**
     * A second show for the same screen reuses the dialog that is already there. A new screen
     * (another Context) gets a new dialog.
     */
    public static void show(Context context) {
        if (dialog == null || dialogContext != context) {
            dialog = new ProgressDialog(context);
            dialogContext = context;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The screen's window is already gone ("not attached to window manager").
            }
            // Let go of the screen once the dialog is closed.
            dialog = null;
            dialogContext = null;
        }
    }
}

package nt.cleanmydevice.utils;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Menus shown from the lock screens.
 */
public class DialogUtils {

    /**
     * A menu under the anchor with a single "Forgot password" item.
     */
    public static void popupMenu(Context context, View anchor, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        // The item gets no id, so the listener sees one item and need not check which one was
        // picked.
        popupMenu.getMenu().add("Forgot password");
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }
}

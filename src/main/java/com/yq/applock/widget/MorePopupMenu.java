/*
 * Builds the popup around a single TextView sized to wrap its text (-2 is WRAP_CONTENT) on a solid
 * background.
 */
package com.yq.applock.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.applockfree.smart.R;

/** One item, "App info", that opens the system's details page of the locked app. */
public class MorePopupMenu extends PopupWindow {

    public MorePopupMenu(final Context context, final String packageName, boolean focusable) {
        super(new TextView(context), -2, -2, focusable);
        TextView item = (TextView) getContentView();
        item.setText(R.string.app_info);
        item.setPadding(48, 32, 48, 32);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before leaving; NEW_TASK lets a non-activity context start the screen,
                // and the package: URI names which app's details to show.
                dismiss();
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}

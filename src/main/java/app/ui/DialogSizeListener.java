/*
 * When the dialog appears, this stretches its window to full screen with a transparent background.
 * It then sizes the container to the largest centred 9:16 box that fits the usable screen height
 * between the activity's insets. Next it writes that width, in dp, into sizeOut[0], and finally
 * runs onDone. The shared array lets the renderer read the width it should draw at. onDone runs
 * even when the window is null, and in that case sizeOut is left unchanged.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import ir.qazvinjobs.mobile.MainActivity;

public final class DialogSizeListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final FrameLayout container;
    public final int[] sizeOut;
    public final StoryCardRenderer onDone;

    public DialogSizeListener(MainActivity activity, AlertDialog dialog, FrameLayout container, int[] sizeOut, StoryCardRenderer onDone) {
        this.activity = activity; this.dialog = dialog; this.container = container; this.sizeOut = sizeOut; this.onDone = onDone;
    }

    @Override
    public final void onShow(DialogInterface shownDialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            
            // ابعاد محتوا با نسبت ۹:۱۶ در فضای قابل استفاده صفحه جا می‌شود
            int maxW = Math.max(ColorPalette.dpToPx(activity, 240f), activity.getResources().getDisplayMetrics().widthPixels);
            int maxH = Math.max(ColorPalette.dpToPx(activity, 420f), activity.getResources().getDisplayMetrics().heightPixels - activity.insetTop - activity.insetBottom);
            int contentW = Math.min(maxW, Math.round(maxH * 9f / 16f));
            // Example at density 3, 1080×2340 px, insets 72 and 48: maxH is 2220 and maxW is 1080,
            // so contentW is min(1080, 1249) = 1080 and contentH is 1920.
            int contentH = Math.min(maxH, Math.round(contentW * 16f / 9f));
            
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            params.width = contentW; params.height = contentH; params.gravity = Gravity.CENTER;
            container.setLayoutParams(params);
            
            // Converts px to dp with a floor of 240, so in that example 1080 / 3 gives 360.
            sizeOut[0] = Math.max(240, Math.round(contentW / activity.getResources().getDisplayMetrics().density));
        }
        onDone.run();
    }
}

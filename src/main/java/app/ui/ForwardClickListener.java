package app.ui;

import android.view.View;

import ir.qazvinjobs.mobile.MainActivity;

/**
 * Passes the stored list filters and page unchanged to loadJobPage; every mode value ends in the
 * same call with the same arguments.
 */
public final class ForwardClickListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final String category, city, sort, keyword;
    public final int page;

    public ForwardClickListener(MainActivity mainActivity, String category, String city, int page, String sort, String keyword, int mode) {
        this.mode = mode;
        activity = mainActivity;
        this.category = category;
        this.city = city;
        this.page = page;
        this.sort = sort;
        this.keyword = keyword;
    }

    @Override public final void onClick(View v) {
        switch (mode) {

            case 0:
                activity.loadJobPage(category, city, page, sort, keyword);
                return;

            default:
                activity.loadJobPage(category, city, page, sort, keyword);
                return;
        }
    }
}

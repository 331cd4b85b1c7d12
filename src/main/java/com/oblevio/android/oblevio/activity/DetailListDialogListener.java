package com.oblevio.android.oblevio.activity;

import android.content.DialogInterface;

import java.util.List;

/**
 * Forwards a dialog choice to DetailActivity.onDateSelected together with the list captured at
 * creation. The chosen index is meant to be read against that list.
 */
final class DetailListDialogListener implements DialogInterface.OnClickListener {
    private final DetailActivity activity;
    private final List list;

    private DetailListDialogListener(DetailActivity detailActivity, List list) {
        this.activity = detailActivity;
        this.list = list;
    }

    public static DialogInterface.OnClickListener create(DetailActivity detailActivity, List list) {
        return new DetailListDialogListener(detailActivity, list);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.onDateSelected(this.list, dialogInterface, which);
    }
}

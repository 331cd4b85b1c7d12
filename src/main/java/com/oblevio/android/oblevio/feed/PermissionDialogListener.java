/*
 * Forwards each dialog button click, with the dialog and button id, to onPermissionDialogClick of
 * the ProfileFragment it was created for; ProfileFragment builds one for its accounts-permission
 * dialog.
 */
package com.oblevio.android.oblevio.feed;

import android.content.DialogInterface;

final class PermissionDialogListener implements DialogInterface.OnClickListener {
    private final ProfileFragment fragment;

    private PermissionDialogListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(ProfileFragment fragment) {
        return new PermissionDialogListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onPermissionDialogClick(dialog, which);
    }
}

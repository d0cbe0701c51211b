/*
 * Handles a tap on a dialog list row. It passes the dialog and the tapped position to the params'
 * onClickListener, which must be non-null, then dismisses the dialog unless keepDialogOpen is set.
 */
package app.auth;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private AlertController controller;
    private AlertController.AlertParams params;

    ItemClickListener(AlertController.AlertParams alertParams, AlertController alertController) {
        this.params = alertParams;
        this.controller = alertController;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        params.onClickListener.onClick(controller.dialog, i);
        if (!params.keepDialogOpen) {
            controller.dialog.dismiss();
        }
    }
}

package com.tornero.elf.menuactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Static UI helpers with no state. One shows a short toast. The other builds and shows a
 * cancelable alert whose positive button only closes it and whose neutral button runs the caller's
 * listener.
 */
public class Qt {

    public static void m(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void dialog(
            Context appContext,
            String text,
            String buttonLabel,
            DialogInterface.OnClickListener explainButtonClickedListener,
            String explainButtonLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        builder.setMessage(text)
                .setCancelable(true)
                .setPositiveButton(
                        buttonLabel,
                        new DialogInterface.OnClickListener() {
                            // The positive button does nothing but close the dialog.
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        })
                .setNeutralButton(
                        explainButtonLabel,
                        explainButtonClickedListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

}

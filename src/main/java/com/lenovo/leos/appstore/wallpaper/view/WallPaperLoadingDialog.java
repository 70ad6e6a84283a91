/*
 * A dialog that shows one message in a scrollable text view. The nested Builder stores the
 * message, from a string or a resource, and create inflates the dialog layout into a new dialog
 * using the Dialog style.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.leos.appstore.wallpaper.R;

public class WallPaperLoadingDialog extends Dialog {

    public WallPaperLoadingDialog(Context context) {
        super(context);
    }

    public WallPaperLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Each call builds a new dialog. If setMessage was never called, the message is null and
         * the text view shows no text.
         */
        public WallPaperLoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final WallPaperLoadingDialog dialog = new WallPaperLoadingDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.wallpaper_loading_dialog, null);
            TextView message_text = (TextView) layout.findViewById(R.id.message);
            message_text.setText(message);
            // The scrolling movement method lets long messages scroll inside the text view.
            message_text.setMovementMethod(ScrollingMovementMethod.getInstance());

            dialog.setContentView(layout);
            return dialog;
        }
    }
}

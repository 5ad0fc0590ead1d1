/*
 * Gives the app's dialogs the plain material-dialogs look instead of the library's coloured header
 * block: header colour, style, animations, divider and overlay only change the title colour or are
 * dropped, and the description and custom view are joined only when show() runs.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * A small stand-in for the unserved MaterialStyledDialogs library, written for this project. It
 * keeps the library's names for the members the app calls and hands everything on to the served
 * material-dialogs MaterialDialog.Builder.
 */
public class MaterialStyledDialog {

    public static class Builder {

        private final Context context;
        private final MaterialDialog.Builder builder;
        private String description;
        private View customView;

        public Builder(Context context) {
            this.context = context;
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.title(title);
            return this;
        }

        /**
         * Kept until show(), as MaterialDialog refuses content together with a custom view.
         */
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPositiveText(String text) {
            builder.positiveText(text);
            return this;
        }

        public Builder setPositiveText(int textId) {
            builder.positiveText(textId);
            return this;
        }

        public Builder setNegativeText(String text) {
            builder.negativeText(text);
            return this;
        }

        public Builder setNegativeText(int textId) {
            builder.negativeText(textId);
            return this;
        }

        /**
         * The header colour (a colour resource) is shown as the title colour.
         */
        public Builder setHeaderColor(int colorId) {
            builder.titleColorRes(colorId);
            return this;
        }

        public Builder setIcon(Integer iconId) {
            builder.iconRes(iconId);
            return this;
        }

        public Builder setCustomView(View view) {
            customView = view;
            return this;
        }

        /**
         * MaterialDialog has one header form, the title with its icon, so the style is ignored.
         */
        public Builder setStyle(Style style) {
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            builder.onNegative(callback);
            return this;
        }

        // Icon and dialog animation, divider and darker overlay have no MaterialDialog equivalent:
        // they are accepted and ignored.

        public Builder withIconAnimation(Boolean withAnimation) {
            return this;
        }

        public Builder withDialogAnimation(Boolean withAnimation) {
            return this;
        }

        public Builder withDivider(Boolean withDivider) {
            return this;
        }

        public Builder withDarkerOverlay(Boolean withOverlay) {
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder autoDismiss(Boolean autoDismiss) {
            builder.autoDismiss(autoDismiss);
            return this;
        }

        /**
         * A custom view is shown with the whole layout it was inflated in, below the description.
         */
        public MaterialDialog show() {
            if (customView == null) {
                builder.content(description);
            } else {
                View root = customView;
                for (ViewParent p = root.getParent(); p instanceof View; p = p.getParent()) {
                    root = (View) p;
                }
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView text = new TextView(context);
                text.setText(description);
                layout.addView(text);
                layout.addView(root);
                builder.customView(layout, true);
            }
            return builder.show();
        }
    }
}

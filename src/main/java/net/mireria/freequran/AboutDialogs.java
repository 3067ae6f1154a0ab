package net.mireria.freequran;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
    static AlertDialog create(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The themed wrapper is used both to inflate the layout and to build the dialog, so the
        // layout and the dialog frame share the AboutDialog style. The plain context is kept for
        // string lookups.
        Context wrappedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View layout = View.inflate(wrappedContext, R.layout.about_dialog, null);

        TextView appVersion = (TextView) layout.findViewById(R.id.app_version);
        if (appVersion != null) {
            // Html.fromHtml lets markup in the about_dialog_app_version string render. An empty
            // versionName from getAppVersion still produces the surrounding text.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }

        TextView appDeveloper = (TextView) layout.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
            // Set to VISIBLE here, whatever visibility the layout gives it.
            appDeveloper.setVisibility(View.VISIBLE);
        }

        TextView buildVersion = (TextView) layout.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        TextView copyright = (TextView) layout.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View separator = layout.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }

        View andromo = layout.findViewById(R.id.about_andromo);
        if (andromo != null) {
            andromo.setVisibility(View.GONE);
        }

        View andromoLogo = layout.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setVisibility(View.GONE);
        }

        View andromoBanner = layout.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setVisibility(View.GONE);
        }

        TextView customText = (TextView) layout.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        Analytics.isEnabled();
        View analyticsNotice = layout.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // The OK button has a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(wrappedContext)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Returns the installed versionName, or "" when the package is not found. Only versionName is
     * read from the result.
     */
    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

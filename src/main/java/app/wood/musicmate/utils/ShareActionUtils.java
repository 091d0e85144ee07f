/*
 * Starts outside activities to open a link or to write an email.
 */
package app.wood.musicmate.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareActionUtils {

    public static void goToUrl(Activity mActivity, String url) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareViaEmail(Activity mActivity, String recipient, String subject, String body) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The chooser's title is the recipient.
        mActivity.startActivity(Intent.createChooser(intent, recipient));
    }
}

package com.lenovo.anyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Comparator;

/** Opens content in the apps that handle it; an ActivityNotFoundException tells that none does. */
public class ContentActions {

    /** An app starts; any other item, a file path, opens in the app that views its type. */
    public static void open(Context context, ContentType type, OpenMode mode, String id) {
        if (type == ContentType.APP) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(id);
            if (launch == null) {
                throw new android.content.ActivityNotFoundException(id);
            }
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            openReceived(context, null, TransferDirection.SEND, id, null);
        }
    }

    /** Opens a file taken in from a peer; a null type is guessed from the file name. */
    public static void openReceived(Context context, String userId, TransferDirection direction, String path,
            String mimeType) {
        Uri uri = Uri.fromFile(new File(path));
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Tells the user that an app is being installed, or how its install ended. */
    public static void notifyAppInstall(Context context, String name, String packageName, boolean preparing,
            boolean succeeded) {
        String state = preparing ? "anyshare_share_operate_installing"
                : succeeded ? "anyshare_history_install_succeeded" : "anyshare_history_install_failed";
        Toast.makeText(context, name + ": " + context.getString(ResourceHelper.getId(context, "string", state)),
                Toast.LENGTH_SHORT).show();
    }

    /** Orders folders and files by name, ignoring case. */
    public static Comparator getComparator() {
        return new Comparator() {
            public int compare(Object a, Object b) {
                return nameOf(a).compareToIgnoreCase(nameOf(b));
            }
        };
    }

    private static String nameOf(Object item) {
        return item instanceof ContentContainer ? ((ContentContainer) item).getName() : ((MediaItem) item).getName();
    }
}

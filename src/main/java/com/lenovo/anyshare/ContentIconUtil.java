/*
 * Maps a ContentType to the icon shown for it, either as a drawable resource id or as a loaded
 * Drawable. There are two sets of icons: grid-item icons, which getGridItemIconRes and
 * getGridItemDrawable pick identically, and album icons from getAlbumDrawable. The container and
 * media-item methods only read the item's type and forward to one of these. Apart from the
 * platform's app icon, every resource is looked up by name at run time through ResourceHelper, so
 * renaming a drawable breaks the lookup without any compile error.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContentIconUtil {

    /**
     * Returns the id rather than a Drawable, so the caller decides when to load it. APP uses the
     * framework's default app icon, and every type not listed, including any new enum constant,
     * gets the unknown-file image. A null contentType throws NullPointerException at the switch,
     * as with any enum switch.
     */
    public static int getGridItemIconRes(Context context, ContentType contentType){
        int id;
        switch (contentType) {
            case APP:
                id = android.R.drawable.sym_def_app_icon;
                break;
            case VIDEO:
                id = ResourceHelper.getResourceId(context, "drawable", "anyshare_content_video_grid_item_bg");
                break;
            case MUSIC:
                id = ResourceHelper.getResourceId(context, "drawable", "anyshare_content_music_grid_item_bg");
                break;
            case PHOTO:
                id = ResourceHelper.getResourceId(context, "drawable", "anyshare_content_photo_grid_item_bg");
                break;
            case CONTACT:
                id = ResourceHelper.getResourceId(context, "drawable", "anyshare_content_contact_grid_item_bg");
                break;
            default:
                id = ResourceHelper.getResourceId(context, "drawable", "anyshare_content_file_grid_unknown");
                break;
        }
        return id;
    }

    /**
     * Get album drawable for the content type of a container
     */
    public static Drawable getContainerAlbumDrawable(Context context, ContentContainer group) {
        // A container goes to the album set, so a CONTACT container gets the generic folder image,
        // since getAlbumDrawable has no CONTACT case.
        return getAlbumDrawable(context, group.getContentType());
    }

    /**
     * Get grid item drawable for the content type of a media item
     */
    public static Drawable getGroupDrawable(Context context, MediaItem mediaItem) {
        // Despite its name, this uses the grid-item set, not the album set.
        return getGridItemDrawable(context, mediaItem.getContentType());
    }

    /**
     * Get drawable of media send grid item
     */
    public static Drawable getGridItemDrawable(Context context, ContentType contentType) {
        // Must stay in step with getGridItemIconRes, since both map the same five branches to the
        // same resource names.
        Drawable drawable = null;
        switch(contentType) {
        case APP:
            drawable = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            break;
        case VIDEO:
            drawable = context.getResources().getDrawable(ResourceHelper.getResourceId(context, "drawable", "anyshare_content_video_grid_item_bg"));
            break;
        case MUSIC:
            drawable = context.getResources().getDrawable(ResourceHelper.getResourceId(context, "drawable", "anyshare_content_music_grid_item_bg"));
            break;
        case PHOTO:
            drawable = context.getResources().getDrawable(ResourceHelper.getResourceId(context, "drawable", "anyshare_content_photo_grid_item_bg"));
            break;
        case CONTACT:
            drawable = context.getResources().getDrawable(ResourceHelper.getResourceId(context, "drawable", "anyshare_content_contact_grid_item_bg"));
            break;
        default:
            drawable = context.getResources().getDrawable(ResourceHelper.getResourceId(context, "drawable", "anyshare_content_file_grid_unknown"));
            break;
        }
        return drawable;
    }

    public static Drawable getAlbumDrawable(Context context, ContentType contentType) {
        Drawable drawable = null;
        // Only four types have their own album icon; CONTACT and every other type fall through to
        // the folder image.
        switch (contentType) {
            case APP:
                drawable = context.getResources().getDrawable(ResourceHelper.getResourceId(context, "drawable", "anyshare_content_app_album_icon"));
                break;
            case VIDEO:
                drawable = context.getResources().getDrawable(ResourceHelper.getResourceId(context, "drawable", "anyshare_content_video_album_icon"));
                break;
            case MUSIC:
                drawable = context.getResources().getDrawable(ResourceHelper.getResourceId(context, "drawable", "anyshare_content_music_album_icon"));
                break;
            case PHOTO:
                drawable = context.getResources().getDrawable(ResourceHelper.getResourceId(context, "drawable", "anyshare_content_photo_album_icon"));
                break;
            default:
                drawable = context.getResources().getDrawable(ResourceHelper.getResourceId(context, "drawable", "anyshare_content_file_grid_folder"));
                break;
        }
        return drawable;
    }

}

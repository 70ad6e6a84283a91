/*
 * Runs a non-cancelable dialog where the user edits an account name and picks an avatar, one of
 * eight built-in icons or a custom picture. A custom picture comes from the camera or gallery,
 * passes through a system crop activity and returns via onActivityResult, where request codes 1, 2
 * and 3 tell gallery, camera and crop apart. Temporary camera and crop files live in fields and
 * are deleted after a crop result or in onDestroy. Static accessors expose private views and the
 * avatar index to code outside the class.
 */
package com.lenovo.anyshare.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.anyshare.AccountAvatarClickListener;
import com.lenovo.anyshare.AccountDialogCloseClickListener;
import com.lenovo.anyshare.AccountDialogLoginClickListener;
import com.lenovo.anyshare.AccountDialogLogoutClickListener;
import com.lenovo.anyshare.AccountProfile;
import com.lenovo.anyshare.AccountStore;
import com.lenovo.anyshare.AccountTextWatcher;
import com.lenovo.anyshare.BaseDialogActivity;
import com.lenovo.anyshare.ByteLimitInputFilter;
import com.lenovo.anyshare.FileHelper;
import com.lenovo.anyshare.OkClickListener;
import com.lenovo.anyshare.ResourceHelper;
import com.lenovo.anyshare.UserIconUtil;

import java.io.File;

public class AccountDialogActivity extends BaseDialogActivity {

    private EditText accountInput;
    private Button cameraButton;
    private Button galleryButton;
    private ImageView avatarView;
    private View avatarList;
    private View okButton;
    private View cancelButton;
    /**
     * 1 to 8 pick a built-in icon; 9 marks the custom avatar saved after cropping.
     */
    private int avatarIndex = 1;
    private Bitmap avatarBitmap;
    /**
     * Temporary file the camera writes its photo into; created in openCamera, deleted after a crop
     * result or in onDestroy.
     */
    private File cameraFile;
    private boolean avatarChanged;
    /**
     * Temporary file the crop activity writes into; recreated on each cropImage call.
     */
    private File cropFile;
    /**
     * True only when the stored account name equals the default name; loadAccount resets it.
     */
    boolean bIsSameAccount = true;

    /**
     * One filter instance is shared by every instance of this dialog.
     */
    protected static InputFilter accountFilter = new ByteLimitInputFilter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, and the views must be found before
        // loadAccount and initAvatars use them.
        setContentView(ResourceHelper.getId(this, "layout", "anyshare_dialog_account_initial"));
        setDialogTitle(ResourceHelper.getId(this, "string", "anyshare_dialog_initial_account_title"));
        // The base class's button bar is hidden and back-cancel is disabled, so the layout's own
        // ok and cancel views take their place.
        getButtonBar().setVisibility(View.GONE);
        setCancelable(false);

        avatarView = (ImageView)findViewById(ResourceHelper.getId(this, "id", "avatar"));
        accountInput = (EditText)findViewById(ResourceHelper.getId(this, "id", "account"));
        avatarList = findViewById(ResourceHelper.getId(this, "id", "avatar_list"));
        cameraButton = (Button)findViewById(ResourceHelper.getId(this, "id", "camera"));
        galleryButton = (Button)findViewById(ResourceHelper.getId(this, "id", "gallery"));
        okButton = findViewById(ResourceHelper.getId(this, "id", "ok"));
        cancelButton = findViewById(ResourceHelper.getId(this, "id", "cancel"));

        loadAccount();
        initAvatars();

        bindButtons();
        bindOkCancel();
    }

    private void loadAccount() {
        String account = AccountStore.getAccountName(this);
        // A null stored name counts as a different account and leaves the cursor at 0; otherwise
        // the cursor goes to the end of the text.
        if (account != null && account.equals(AccountStore.getDefaultAccountName(this))) {
            bIsSameAccount = true;
        } else {
            bIsSameAccount = false;
        }
        accountInput.setText(account);
        accountInput.setSelection(account != null ? account.length() : 0);
        // The filter and watcher are attached after setText, so the initial name is neither
        // filtered nor reported as an edit.
        accountInput.setFilters(new InputFilter[] {accountFilter});
        accountInput.addTextChangedListener(new AccountTextWatcher(this));
    }

    private void initAvatars() {
        avatarIndex = AccountStore.getAvatarIndex(this);
        avatarView.setImageDrawable(UserIconUtil.getUserIcon(this, avatarIndex));

        // The layout must hold views tagged icon1 to icon8; a missing tag gives null and
        // setOnClickListener throws. Each listener gets its icon number.
        for (int i = 1; i < 9; ++i) {
            String tag = "icon" + i;
            View v = avatarList.findViewWithTag(tag);
            v.setOnClickListener(new AccountAvatarClickListener(this, i));
        }
    }

    private void bindButtons() {
        cameraButton.setOnClickListener(new AccountDialogLoginClickListener(this));
        galleryButton.setOnClickListener(new AccountDialogLogoutClickListener(this));
    }

    private void bindOkCancel() {
        okButton.setOnClickListener(new OkClickListener(this));
        cancelButton.setOnClickListener(new AccountDialogCloseClickListener(this));
    }

    @Override
    public void onConfirm() {}

    @Override
    protected void onNeutral() {
    }

    @Override
    protected void onCancel() {
        // Cancelling only finishes the activity; no account data is written in this method.
        finish();
    }

    /**
     * Static entry point so outside code can start the private camera flow.
     */
    public static void launchCamera(AccountDialogActivity activity) {
        activity.openCamera();
    }

    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the photo into this file instead of
            // returning a small thumbnail, so request code 2 checks the file, not the result
            // intent.
            cameraFile =  FileHelper.createTempFile(null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException anfe) {
            // Every failure in these flows shows the same string resource as a short toast.
            Toast.makeText(this, ResourceHelper.getId(this, "string",
                "anyshare_dialog_initial_account_no_camera"
            ), Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchGallery(AccountDialogActivity activity) {
        activity.openGallery();
    }

    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            // Picks one image from external media; its content Uri comes back in the result intent
            // under request code 1.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, ResourceHelper.getId(this, "string",
                "anyshare_dialog_initial_account_no_camera"
            ), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results skip all handling, leaving any temp file for onDestroy to
        // delete.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null && data.getData() != null) {
                        cropImage(data.getData());
                    } else {
                        Toast.makeText(this, ResourceHelper.getId(this, "string",
                            "anyshare_dialog_initial_account_no_camera"
                        ), Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 2:
                    if (cameraFile != null && cameraFile.exists()) {
                        cropImage(Uri.fromFile(cameraFile));
                    } else {
                        Toast.makeText(this, ResourceHelper.getId(this, "string",
                            "anyshare_dialog_initial_account_no_camera"
                        ), Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 3:
                    if (cropFile != null && cropFile.exists()) {
                        // Reads the cropped image back from the file, since cropImage asks for no
                        // inline bitmap.
                        avatarBitmap = BitmapFactory.decodeFile(cropFile.toString());
                        UserIconUtil.saveAvatar(this, avatarBitmap);
                        avatarIndex = 9; // select the custom avatar
                        avatarView.setImageDrawable(UserIconUtil.toCircleDrawable(
                            this, avatarBitmap));

                        avatarChanged = true;
                        cropFile.delete();
                    } else {
                        Toast.makeText(this, ResourceHelper.getId(this, "string",
                            "anyshare_dialog_initial_account_no_camera"
                        ), Toast.LENGTH_SHORT).show();
                    }

                    // The camera photo is deleted after any crop result, successful or not, since
                    // it only served as crop input.
                    if (cameraFile != null && cameraFile.exists()) {
                        cameraFile.delete();
                    }

                    break;
            }
        }

        // The base class is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void cropImage(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP", null);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // Asks for a square crop scaled to 150 by 150 pixels and written as JPEG to a fresh
            // temp file; return-data false keeps the bitmap out of the result intent.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            cropFile =  FileHelper.createTempFile(null);
            intent.putExtra("output", Uri.fromFile(cropFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, ResourceHelper.getId(this, "string",
                "anyshare_dialog_initial_account_no_camera"
            ), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes temp files left when the dialog closes mid-flow, such as after a cancelled crop.
        if (cameraFile != null && cameraFile.exists()) {
            cameraFile.delete();
        }

        if (cropFile != null && cropFile.exists()) {
            cropFile.delete();
        }

        super.onDestroy();
    }

    public static EditText getAccountInput(AccountDialogActivity activity) {
        return activity.accountInput;
    }

    public static int getAvatarIndex(AccountDialogActivity activity) {
        return activity.avatarIndex;
    }

    public static int setAvatarIndex(AccountDialogActivity activity, int index) {
        activity.avatarIndex = index;
        return index;
    }

    public static ImageView getAvatarView(AccountDialogActivity activity) {
        return activity.avatarView;
    }

    public static View getOkButton(AccountDialogActivity activity) {
        return activity.okButton;
    }

    /**
     * @return the activity's profile
     */
    public static AccountProfile getProfile(AccountDialogActivity activity) {
        // Reads the same profile field as getSessionProfile.
        return activity.profile;
    }

    /**
     * @return the activity's profile
     */
    public static AccountProfile getSessionProfile(AccountDialogActivity activity) {
        return activity.profile;
    }

}

/*
 * Runs a dialog-sized screen that adds a user to the USER table through the shared
 * MainActivity.database or, when started with a "name" extra, edits that user. In add mode the
 * save button calls insertUser. loadUserFromIntent fills the form from the extras and rebinds save
 * to updateUser, which also renames matching USERONE rows. Tapping the photo opens a choice
 * dialog; the gallery path checks storage permissions and starts the gallery with request code 2.
 * cropImage then sends the picked image to a crop activity with request code 3, and its result URI
 * becomes newImage. Both save paths check name, age and gender and reject a duplicate name before
 * writing.
 */
package com.ixvenor.boomcare_thermometer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixvenor.boomcare_thermometer.CircularImage.CircularImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class addUser extends Activity implements RadioGroup.OnCheckedChangeListener {


    /**
     * Set only by onCheckedChanged, to "man" or "woman", and null until a radio button is checked;
     * both save paths refuse to write while it is null. In edit mode loadUserFromIntent checks a
     * button, which fires the listener and fills this field.
     */
    public String gender;
    /**
     * True once "remove photo" is chosen in the dialog; newImage is cleared at the same time, and a
     * new picture clears this flag, so a reset and a new picture are never both pending.
     */
    Boolean imageReset = false;
    /**
     * String form of the cropped image's URI, set in onActivityResult and written to the img
     * column; null means no new picture is pending.
     */
    String newImage = null;
    CircularImageView photoView;
    EditText nameEdit;
    EditText ageEdit;
    RadioGroup genderGroup;
    String inputName;
    /**
     * img value from the edit intent; null means the stored user has no picture, and in that case
     * updateUser ignores imageReset.
     */
    String originalImage;
    /**
     * Name from the edit intent and the WHERE key of every update. Only loadUserFromIntent sets
     * it, so it must run before updateUser or isNameTakenByOther.
     */
    String originalName;
    String initialSex;
    /**
     * Crop output file that cropImage creates in the BoomPhoto directory.
     */
    File photoFile;
    /**
     * Holds the gallery URI from onActivityResult until cropImage replaces it with the
     * FileProvider URI of photoFile.
     */
    private Uri photoUri;

    @Override
    public void onCreate(Bundle bundle) {

        // The portrait lock is requested only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(bundle);
        // A touch outside the window does not finish the activity.
        setFinishOnTouchOutside(false);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setTitle(getString(R.string.userInfo));
        setContentView(R.layout.add_user);

        WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();

        // The window takes 90% of each display dimension, truncated; for example, a 1080 px wide
        // display gives (int)(1080 * 0.90) = 972 px.
        int width = (int) (display.getWidth() * 0.90);

        int height = (int) (display.getHeight() * 0.90);

        getWindow().getAttributes().width = width;

        getWindow().getAttributes().height = height;

        genderGroup = (RadioGroup) findViewById(R.id.sex);
        genderGroup.setOnCheckedChangeListener(this);
        photoView = (CircularImageView) findViewById(R.id.imageView);

        Button okButton = (Button) findViewById(R.id.save);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertUser();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog(3).show();
            }
        });
        // A "name" extra marks edit mode; without it the form starts empty with the placeholder
        // picture.
        if (getIntent().hasExtra("name")) {
            loadUserFromIntent();
        } else {
            photoView.setImageResource(R.drawable.camera_user_large);
        }
    }

    /**
     * Checks the form, then updates the USER row whose name is originalName and renames the
     * matching USERONE rows so they follow the new name. On success it returns RESULT_OK with the
     * new name as "basename" and finishes; on a failed check it only shows a toast and stays open.
     */
    private void updateUser() {

        logMessage("inserting records.");

        nameEdit = (EditText) findViewById(R.id.addname2);
        ageEdit = (EditText) findViewById(R.id.addage2);

        inputName = nameEdit.getText().toString();

        int inputAge = 0;

        // An empty age field becomes 0, which the check below treats as missing, just like a typed
        // 0; a non-numeric entry makes parseInt throw.
        if (ageEdit.getText().toString().length() == 0) {
            inputAge = 0;
        } else {
            inputAge = Integer.parseInt(ageEdit
                    .getText().toString());
        }
        if (inputName.length() == 0) {
            Toast.makeText(this, R.string.enter_name, Toast.LENGTH_SHORT).show();
        } else if (inputAge == 0) {
            Toast.makeText(this, R.string.enter_age, Toast.LENGTH_SHORT).show();
        } else if (gender == null) {
            Toast.makeText(this, R.string.enter_gender, Toast.LENGTH_SHORT).show();
        } else if (!isNameTakenByOther()) {
            // How img is chosen: with a stored picture, no change keeps originalImage, a reset
            // writes null and a new crop writes newImage. Without a stored picture only newImage
            // matters, since there is nothing to reset. A reset and newImage are never both
            // pending, so the order of these tests cannot hide a picture.
            if (originalImage != null) {
                if (newImage == null && !imageReset) {
                    MainActivity.database.execSql("Update USER" + " set name = ?"
                            + " , age = ?"
                            + ", sex = ?"
                            + ", img =  ?"
                            + " where name = ?;",
                            new Object[]{inputName, inputAge, gender, originalImage, originalName});
                    MainActivity.database.execSql("Update USERONE" + " set name = ?"
                            + " where name = ?;",
                            new Object[]{inputName, originalName});
                    Toast.makeText(this, R.string.changed, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("basename", inputName);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (imageReset) {
                        MainActivity.database.execSql("Update USER" + " set name = ?"
                                + " , age = ?"
                                + ", sex = ?"
                                + ", img = null where name = ?;",
                                new Object[]{inputName, inputAge, gender, originalName});
                        MainActivity.database.execSql("Update USERONE" + " set name = ?"
                                + " where name = ?;",
                                new Object[]{inputName, originalName});
                        Toast.makeText(this, R.string.changed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("basename", inputName);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        MainActivity.database.execSql("Update USER" + " set name = ?"
                                + " , age = ?"
                                + ", sex = ?"
                                + ", img =  ?"
                                + " where name = ?;",
                                new Object[]{inputName, inputAge, gender, newImage, originalName});
                        MainActivity.database.execSql("Update USERONE" + " set name = ?"
                                + " where name = ?;",
                                new Object[]{inputName, originalName});
                        Toast.makeText(this, R.string.changed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("basename", inputName);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            } else {
                if (newImage == null) {
                    MainActivity.database.execSql("Update USER" + " set name = ?"
                            + " , age = ?"
                            + ", sex = ?"
                            + ", img = null where name = ?;",
                            new Object[]{inputName, inputAge, gender, originalName});
                    MainActivity.database.execSql("Update USERONE" + " set name = ?"
                            + " where name = ?;",
                            new Object[]{inputName, originalName});
                    Toast.makeText(this, R.string.changed, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("basename", inputName);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    MainActivity.database.execSql("Update USER" + " set name = ?"
                            + " , age = ?"
                            + ", sex = ?"
                            + ", img =  ?"
                            + " where name = ?;",
                            new Object[]{inputName, inputAge, gender, newImage, originalName});
                    MainActivity.database.execSql("Update USERONE" + " set name = ?"
                            + " where name = ?;",
                            new Object[]{inputName, originalName});
                    Toast.makeText(this, R.string.changed, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("basename", inputName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        } else {
            Toast.makeText(this, R.string.already_name, Toast.LENGTH_SHORT).show();
        }
    }

    //갤러리 픽
    @TargetApi(Build.VERSION_CODES.M)
    private void pickFromAlbum() {
        // The gallery opens only when both storage permissions are held. Otherwise both are
        // requested with code 1, and onRequestPermissionsResult opens the gallery once they are
        // granted.
        if (PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
            startActivityForResult(intent, 2);
        } else {
            Toast.makeText(this, R.string.permission_album, Toast.LENGTH_SHORT).show();
            // grantResults follows this array's order, READ then WRITE, and
            // onRequestPermissionsResult checks both entries.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Runs the same checks as updateUser, except that the name must not match any stored user at
     * all. It inserts img as null when no picture is pending, or newImage otherwise, then finishes
     * without setting a result. imageReset needs no test because a reset also clears newImage.
     */
    private void insertUser() {

        logMessage("inserting records.");

        nameEdit = (EditText) findViewById(R.id.addname2);
        ageEdit = (EditText) findViewById(R.id.addage2);

        inputName = nameEdit.getText().toString();

        int inputAge = 0;

        if (ageEdit.getText().toString().length() == 0) {
            inputAge = 0;
        } else {
            inputAge = Integer.parseInt(ageEdit
                    .getText().toString());
        }
        if (inputName.length() == 0) {
            Toast.makeText(this, R.string.input_name, Toast.LENGTH_SHORT).show();
        } else if (inputAge == 0) {
            Toast.makeText(this, R.string.input_age, Toast.LENGTH_SHORT).show();
        } else if (gender == null) {
            Toast.makeText(this, R.string.input_sex, Toast.LENGTH_SHORT).show();
        } else if (!isNameTaken()) {

            if (newImage == null) {
                MainActivity.database.execSql("insert into USER(name, age, sex, img) "
                        + "values(?, ?"
                        + ", ?" +
                        ", null);",
                        new Object[]{inputName, inputAge, gender});
                Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                MainActivity.database.execSql("insert into USER(name, age, sex, img) "
                        + "values(?, ?"
                        + ", ?, ?);",
                        new Object[]{inputName, inputAge, gender, newImage});

                Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, R.string.already_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then broadcasts a media-scan request for
     * the file. The output stream is closed in finally even when a write throws. Any IOException,
     * including failure to open the file, yields false.
     */
    private boolean copyStreamToFile(InputStream inputStream, File outputFile) {
        try {
            OutputStream outputStream = new FileOutputStream(outputFile);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile));
                sendBroadcast(intent);
                return true;
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    private File createImageFile() throws IOException {
        // The prefix is the current time plus an underscore; for example, 14:05:09 gives
        // "140509_". createTempFile appends its own unique digits and ".jpg", so two files made in
        // the same second do not collide.
        String time = new SimpleDateFormat("HHmmss", Locale.KOREA).format(new Date()) + "_";
        // If mkdirs leaves no directory, createTempFile throws IOException, which cropImage
        // catches.
        File directory = new File(Environment.getExternalStorageDirectory() + "/BoomPhoto/");
        if (!directory.exists())
            directory.mkdirs();

        return File.createTempFile(time, ".jpg", directory);
    }


    /**
     * Returns the file system path of the newest matching image, sorted by date_modified
     * descending. A null URI queries the whole external image store. Returns null when there is no
     * cursor or no row; the caller then copies nothing.
     */
    private File getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = getContentResolver().query(uri, projection, null, null, "date_modified desc");
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        // Throws IllegalArgumentException if the provider returns no DATA column.
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        cursor.close();

        return new File(path);
    }

    /**
     * Id 3 offers picking from the gallery or removing the photo, id 4 leads to the app's settings
     * after a permission denial, and any other id returns null.
     */
    protected Dialog createDialog(int id) {
        // One-element array so the anonymous listeners can record the selection. It starts at 0 to
        // match the preselected item, so pressing yes without touching the list picks the gallery.
        final int[] choice = new int[1];
        CircularImageView photo = (CircularImageView) findViewById(R.id.imageView);
        switch (id) {
            case 3:
                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.camera2)
                        .setTitle(R.string.register_photo)
                        .setSingleChoiceItems(R.array.photo, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                choice[0] = which;
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (choice[0] == 0) {
                                    pickFromAlbum();
                                }
                                // Item 1 shows the placeholder at once; the stored row changes
                                // only when updateUser runs.
                                if (choice[0] == 1) {
                                    imageReset = true;
                                    newImage = null;
                                    photo.setImageResource(R.drawable.camera_user_large);
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create();
            case 4:
                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.camera2)
                        .setMessage(R.string.permission_album_setting)
                        .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens this app's details page; if no activity handles it, the
                                // general application list opens instead.
                                try {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            .setData(Uri.parse("package:" + getPackageName()));

                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);

                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create();
            default:
                break;
        }
        return null;
    }


    /**
     * True when any stored USER name equals inputName exactly, case included; inputName must be
     * set first.
     */
    public Boolean isNameTaken() {
        Boolean isTaken = false;
        for (int index = 0; index < getAllNames().length; index++) {
            if (getAllNames()[index].equals(inputName)) {
                isTaken = true;
            }
        }

        return isTaken;
    }

    public Boolean isNameTakenByOther() {
        Boolean isTaken = false;
        // Keeping one's own unchanged name is not a clash, even though that name is in the table.
        if (originalName.equals(inputName)) {
            return false;
        }
        for (int index = 0; index < getAllNames().length; index++) {
            if (getAllNames()[index].equals(inputName)) {
                isTaken = true;
            }
        }
        return isTaken;
    }

    /**
     * Request code 2 (gallery) starts the crop and copies the picked file into photoFile.
     * cropImage creates photoFile, so it must run before copyFile. Request code 3 (crop) stores
     * and shows the result URI, which replaces a pending reset. Cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    File oldFile;
                    // Kept in photoUri because cropImage grants the crop activity access to this
                    // URI and passes it as the crop input.
                    photoUri = data.getData();
                    oldFile = getPathFromUri(data.getData());
                    cropImage();
                    // No file for the picked image, or no crop file to copy it to: the copy is
                    // skipped.
                    if (oldFile != null && photoFile != null) {
                        copyFile(oldFile, photoFile);
                    }

                    break;
                case 3:
                    // loadUserFromIntent later parses this string back into a Uri to show the
                    // picture.
                    newImage = String.valueOf(data.getData());
                    imageReset = false;
                    photoView.setImageURI(data.getData());

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Same gallery request as pickFromAlbum, sent with code 2 so the result reaches
                // the same branch of onActivityResult.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("vnd.android.cursor.dir/image");
                    startActivityForResult(intent, 2);
                    break;
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    createDialog(4).show();
                }
                break;
        }
    }


    private void logMessage(String str) {
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // These strings are what the sex column stores; loadUserFromIntent compares against "man"
        // when it refills the form.
        switch (checkedId) {
            case R.id.man:
                this.gender = "man";
                break;
            case R.id.woman:
                this.gender = "woman";
                break;
        }
    }


    /**
     * Opens the source, hands the stream to copyStreamToFile and closes it in finally. A missing
     * source throws FileNotFoundException, an IOException, so the method returns false.
     */
    public boolean copyFile(File oldFile, File newFile) {
        boolean isSuccess = false;
        try {
            InputStream inputStream = new FileInputStream(oldFile);
            try {
                isSuccess = copyStreamToFile(inputStream, newFile);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    public void cropImage() {

        // Grants the stock camera package read and write access to the picked URI before the crop
        // intent is resolved.
        this.grantUriPermission("com.android.camera", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(photoUri, "image/*");

        // Finds the activities that handle the crop action. With none, the picture cannot be
        // cropped, so the method shows a toast and returns.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        if (size == 0) {
            Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();

            return;
        } else {
            // Only the first match is used, and it gets access to the input URI.
            grantUriPermission(list.get(0).activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.", Toast.LENGTH_SHORT).show();

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putExtra("crop", "true");

            // Asks for a square 1:1 crop scaled to 512 by 512 pixels.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 512);
            intent.putExtra("outputY", 512);
            intent.putExtra("scale", true);

            // If file creation fails, photoFile stays null and no crop is started.
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws IllegalArgumentException.
            photoUri = FileProvider.getUriForFile(this, "com.ixvenor.boomcare_thermometer.provider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // With return-data false and EXTRA_OUTPUT set, the crop is asked to write into
            // photoFile instead of returning a bitmap in the result.
            intent.putExtra("return-data", false);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // A copy aimed explicitly at the first matching component, so no chooser appears; that
            // package also gets access to photoFile's URI.
            Intent previewIntent = new Intent(intent);
            ResolveInfo res = list.get(0);

            previewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            previewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            previewIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            startActivityForResult(previewIntent, 3);
        }
    }

    public String[] getAllNames() {
        // Queries afresh on each call. The array is sized by the row count and filled in cursor
        // order, so an empty table gives a zero-length array.
        Cursor c = MainActivity.database.rawQuery("select name from USER");
        String[] allNames = new String[c.getCount()];
        if (c.getCount() > 0) {
            int index = 0;
            while (c.moveToNext()) {
                allNames[index] = c.getString(0);
                index++;
            }
        }
        c.close();
        return allNames;
    }

    public void loadUserFromIntent() {

        Intent intent = getIntent();

        // Extras exist here because onCreate calls this method only when "name" is present; "sex"
        // must also be supplied, since it is dereferenced below.
        originalName = intent.getExtras().getString("name");
        int originalAge = intent.getExtras().getInt("age");
        initialSex = intent.getExtras().getString("sex");
        originalImage = intent.getExtras().getString("img");

        RadioButton manradio = (RadioButton) findViewById(R.id.man);
        RadioButton womanradio = (RadioButton) findViewById(R.id.woman);

        nameEdit = (EditText) findViewById(R.id.addname2);
        ageEdit = (EditText) findViewById(R.id.addage2);
        genderGroup = (RadioGroup) findViewById(R.id.sex);
        photoView = (CircularImageView) findViewById(R.id.imageView);

        nameEdit.setText(originalName);
        ageEdit.setText(String.valueOf(originalAge));

        // Any value other than "man" checks the woman button; either setChecked fires
        // onCheckedChanged, which sets gender.
        if (initialSex.equals("man")) {
            manradio.setChecked(true);
        } else {
            womanradio.setChecked(true);
        }

        if (originalImage == null) {
            photoView.setImageResource(R.drawable.camera_user_large);
        } else {
            Uri selectedImageUri = Uri.parse(originalImage);
            photoView.setImageURI(selectedImageUri);
        }

        Button okButton = (Button) findViewById(R.id.save);
        okButton.setText(R.string.Modified);
        // Replaces the insertUser listener set in onCreate, so save now updates the existing user.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateUser();
            }

        });
    }

}

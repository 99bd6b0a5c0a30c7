/*
 * Static helpers shared by the app's screens: they build dialogs and toasts, format dates and
 * money, read the signed-in user's stored fields, map file paths to MIME types, tint an avatar,
 * and launch share, WhatsApp and download intents. No state is kept between calls; each method
 * builds its own formatters, LocalStorage reader or intent. The two dialogs whose OK button
 * finishes the screen cast their Context to Activity, so callers must pass an Activity there.
 * Sharing a post runs through sharePost, which loads the image with Picasso and, once the bitmap
 * arrives, calls getLocalBitmapUri to save it and get a FileProvider URI for the chooser.
 */
package com.sybenex.motivationalthoughts.comms;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.utils.LocalStorage;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds only static methods, so callers use Comm.method(...) directly.
 */
public class Comm {

    //Show No connection dialog to the user
    public static void showNoConnectionDialog(final Context context){

        // The OK button finishes the hosting screen, so context must be an Activity or the cast
        // throws ClassCastException when OK is pressed; the dialog stays cancelable, so back or an
        // outside tap closes it without finishing.
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_no_connection_24dp)
                .setTitle(context.getString(R.string.network_error_title))
                .setMessage(context.getString(R.string.network_error_message))
                .setPositiveButton(context.getString(R.string.dialog_ok), (dialog, which) -> {
                    ((Activity) context).finish();
                }).show();
    }

    //Generating OTP
    public static String generateOTP(){

        SecureRandom random = new SecureRandom();

        int max = 999999;

        // The bound is exclusive, so the value runs from 0 up to 999998.
        int OTP = random.nextInt(max);

        // %06d left-pads with zeros so the code is always six characters, e.g. 42 becomes 000042.
        return String.format("%06d", OTP);
    }

    //Return current Date Time
    public static String getCurrentDate(){

        // Same pattern that getFormattedDate parses, so this output can be fed back there; the
        // default locale and time zone apply.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();

        //Date in calendar
        Date calendarDate = calendar.getTime();

        //Formatted Date of Calendar
        return dateFormat.format(calendarDate);

    }

    //Get Current Date + no of days
    public static String getCurrentDateWithCondition(int days){

        // Date only, with no time part, unlike getCurrentDate.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        // Calendar.add rolls over month and year boundaries and accepts negative values, e.g. -1
        // gives yesterday; the zero check only skips a no-op add.
        if(days != 0){
            calendar.add(Calendar.DAY_OF_MONTH, days);
        }
        Date calendarDate = calendar.getTime();

        //Formatted Date of Calendar
        return dateFormat.format(calendarDate);
    }

    //Get Formatted Date and Time from Date String
    //Returned String is in form [date, time] and date & time are formatted.
    public static String[] getFormattedDate(String dateString){

        String[] formattedDate = new String[2];
        try {
            //Parsing the date string
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Input must match yyyy-MM-dd HH:mm:ss from its start; DateFormat.parse(String) stops
            // after the pattern, so trailing text is ignored, while a mismatch throws
            // ParseException.
            Date date = dateFormat.parse(dateString);

            //Formatting the parsed date
            DateFormat formatDate = new SimpleDateFormat("MMM dd, yyyy");
            // e.g. 14:05:00 becomes 2:05 PM; month names from MMM above follow the default locale.
            DateFormat formatTime = new SimpleDateFormat("h:mm a");

            formattedDate[0] = formatDate.format(date);
            formattedDate[1] = formatTime.format(date);

        } catch (ParseException exception) {
            exception.printStackTrace();
            Log.d("Exception occurred", exception.getMessage());
            // Callers get null rather than the array on unparseable input and must check for it.
            return null;
        }
        return formattedDate;
    }

    //Get Formatted Date and Time from Date String
    //Returned String is in form [date, time] and date & time are formatted.
    public static String[] getFormattedDateFromServerDate(String dateString){

        String[] formattedDate = new String[2];
        try {
            //Parsing the date string
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The quoted T matches the literal separator of server timestamps; anything after the
            // seconds, such as fractional seconds or a zone suffix, is left unread rather than
            // causing a failure.
            Date date = dateFormat.parse(dateString);

            //Formatting the parsed date
            DateFormat formatDate = new SimpleDateFormat("MMM dd, yyyy");
            DateFormat formatTime = new SimpleDateFormat("h:mm a");

            formattedDate[0] = formatDate.format(date);
            formattedDate[1] = formatTime.format(date);

        } catch (ParseException exception) {
            exception.printStackTrace();
            // Unlike getFormattedDate, failure is only printed, not logged, before returning null.
            return null;
        }
        return formattedDate;
    }



    //show Long Toast
    public static void showLongToast(final Context context, final String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    //show Short Toast
    public static void showShortToast(final Context context, final String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    //Show Error Toast
    public static void showErrorToast(final Context context){
        // The message is a fixed English literal, not a string resource, so it is not localized.
        Toast.makeText(context, "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
    }


    public static void closeKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // With no focused view, a new unattached View stands in so getWindowToken has a receiver
        // instead of throwing NullPointerException.
        if (v == null)
            v = new View(activity);
        // Flag 0 hides the keyboard regardless of whether it was shown implicitly or explicitly.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    //Get current user's id
    public static String getUserId(Context context){
        // Each of these getters builds a new LocalStorage and reads one field from
        // getUserDetails(), so every call reads storage again; a null user-details object throws
        // NullPointerException here.
        LocalStorage localStorage = new LocalStorage(context);
        return localStorage.getUserDetails().getUserId();
    }
    //Get current user's password
    public static String getPassword(Context context){
        LocalStorage localStorage = new LocalStorage(context);
        return localStorage.getUserDetails().getPassword();
    }
    //Get current user's contact number
    public static String getMobileNum(Context context){
        LocalStorage localStorage = new LocalStorage(context);
        return localStorage.getUserDetails().getContactNumber();
    }
    //Get current user's email
    public static String getEmail(Context context){
        LocalStorage localStorage = new LocalStorage(context);
        return localStorage.getUserDetails().getEmail();
    }
    //Get current user's user type
    public static String getUserTypeId(Context context){
        LocalStorage localStorage = new LocalStorage(context);
        return localStorage.getUserDetails().getUserTypeId();
    }
    //Get current user's name
    public static String getName(Context context){
        LocalStorage localStorage = new LocalStorage(context);
        return localStorage.getUserDetails().getName();
    }
    //Get current user's business name
    public static String getBusinessName(Context context){
        LocalStorage localStorage = new LocalStorage(context);
        return localStorage.getUserDetails().getBusinessName();
    }
    //Get current user's business tag line
    public static String getBusinessTagLine(Context context){
        LocalStorage localStorage = new LocalStorage(context);
        return localStorage.getUserDetails().getBusinessTagLine();
    }


    //GETTING MIME TYPE OF THE DOCUMENT
    public static String getDocumentType(String filePath){

        String type;
        // Matching is by substring anywhere in the path and the first matching branch wins:
        // report.docx hits the .doc test and gets application/msword, and a.pdf.zip gets
        // application/pdf because .pdf is tested before .zip; a null path throws
        // NullPointerException.
        if(filePath.contains(".doc") || filePath.contains(".docx")) {
            // Word document
            type = "application/msword";
        }
        else if(filePath.contains(".pdf")) {
            // PDF file
            type = "application/pdf";
        }
        else if(filePath.contains(".ppt") || filePath.contains(".pptx")) {
            // Powerpoint file
            type = "application/vnd.ms-powerpoint";
        }
        else if(filePath.contains(".xls") || filePath.contains(".xlsx")) {
            // Excel file
            type = "application/vnd.ms-excel";
        }
        else if(filePath.contains(".zip")) {
            // ZIP file
            type = "application/zip";
        }
        else if(filePath.contains(".rar")) {
            // RAR file
            type = "application/x-rar-compressed";
        }
        else if(filePath.contains(".rtf")) {
            // RTF file
            type = "application/rtf";
        }
        else if(filePath.contains(".wav")) {
            // WAV audio file
            type = "audio/x-wav";
        }
        else if(filePath.contains(".mp3")) {
            // MP3 audio file
            type = "audio/mpeg";
        }
        else if(filePath.contains(".gif")) {
            // GIF file
            type = "image/gif";
        }
        else if(filePath.contains(".jpg") || filePath.contains(".jpeg")) {
            // JPG file
            type = "image/jpeg";
        }
        else if(filePath.contains(".png")) {
            // PNG file
            type = "image/png";
        }
        else if(filePath.contains(".txt")) {
            // Text file
            type = "text/plain";
        }
        else if(filePath.contains(".3gp") || filePath.contains(".mpg") ||
                filePath.contains(".mpeg") || filePath.contains(".mpe") ||
                filePath.contains(".mp4") || filePath.contains(".avi")) {
            // Video files
            type = "video/*";
        }
        else {
            // Other file
            type = "*/*";
        }

        return type;
    }



    //Set "AVATAR" -> Initial of User's Name
    public static boolean setAvatar(Context context, String userInitial){

        // userInitial must be non-null; lowercasing makes A and a pick the same color.
        userInitial = userInitial.toLowerCase();

        // getDrawable can return null, in which case nothing is tinted and false is returned.
        Drawable avatar = AppCompatResources.getDrawable(context, R.drawable.bg_avatar);
        if(avatar != null){
            // Wrapping yields a drawable that DrawableCompat.setTint can tint on older API levels
            // as well.
            Drawable wrappedDrawable = DrawableCompat.wrap(avatar);
            // Kept when no case matches, e.g. for 7, an empty string or a multi-letter string.
            int color = R.color.colorPrimary;
            switch (userInitial){
                case "a" :
                    color = R.color.a;
                    break;
                case "b" :
                    color = R.color.b;
                    break;
                case "c" :
                    color = R.color.c;
                    break;
                case "d" :
                    color = R.color.d;
                    break;
                case "e" :
                    color = R.color.e;
                    break;
                case "f" :
                    color = R.color.f;
                    break;
                case "g" :
                    color = R.color.g;
                    break;
                case "h" :
                    color = R.color.h;
                    break;
                case "i" :
                    color = R.color.i;
                    break;
                case "j" :
                    color = R.color.j;
                    break;
                case "k" :
                    color = R.color.k;
                    break;
                case "l" :
                    color = R.color.l;
                    break;
                case "m" :
                    color = R.color.m;
                    break;
                case "n" :
                    color = R.color.n;
                    break;
                case "o" :
                    color = R.color.o;
                    break;
                case "p" :
                    color = R.color.p;
                    break;
                case "q" :
                    color = R.color.q;
                    break;
                case "r" :
                    color = R.color.r;
                    break;
                case "s" :
                    color = R.color.s;
                    break;
                case "t" :
                    color = R.color.t;
                    break;
                case "u" :
                    color = R.color.u;
                    break;
                case "v" :
                    color = R.color.v;
                    break;
                case "w" :
                    color = R.color.w;
                    break;
                case "x" :
                    color = R.color.x;
                    break;
                case "y" :
                    color = R.color.y;
                    break;
                case "z" :
                    color = R.color.z;
                    break;
            }
            // getColor(int) turns the resource id into an ARGB value, which setTint applies to the
            // wrapped drawable.
            DrawableCompat.setTint(wrappedDrawable, context.getResources().getColor(color));
            return true;
        }
        return false;
    }

    //Is WhatsApp Installed
    public static boolean isWhatsAppInstalled(Context context){

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is the
            // not-installed signal.
            context.getPackageManager().getPackageInfo(Const.WHATSAPP_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Exception occurred", e.toString());
            return false;
        }
    }

    //Is WhatsApp Business Installed
    public static boolean isWhatsAppBusinessInstalled(Context context){

        try {
            // Same check as isWhatsAppInstalled, for the Business package.
            context.getPackageManager().getPackageInfo(Const.WHATSAPP_BUSINESS_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Exception occurred", e.toString());
            return false;
        }
    }


    //CONVERT BITMAP IMAGE TO URI
    public static Uri convertBitmapToUri(Context context, Bitmap image){

        // Compressing the Bitmap as a JPEG with 100% quality, then inserting it into the media store
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage saves the bitmap into the shared image collection under that title and
        // returns its content URI as a string, which is parsed into a Uri; each call adds a new
        // entry.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, "TempIMG(HappyCredit)", null);
        return Uri.parse(path);
    }

    //Format balance with grouping and two decimals
    //0 => .00
    //0.0001 => .00
    //20000 => 20,000.00
    //20000.0001 => 20,000.00
    public static String formatBalance(double balance){

        // Groups every three digits and forces exactly two decimals with no forced integer digit;
        // extra decimals round half-even, e.g. 1234.567 becomes 1,234.57 and 0.125 becomes .12.
        DecimalFormat formatAccountBalance = new DecimalFormat("#,###,###.00");
        String remainingBalance = formatAccountBalance.format(balance);
        Log.d("Formatted balance", remainingBalance);
        return remainingBalance;
    }

    //Open whatsApp and send a message to the number
    public static void openWhatsAppWithSelectedNumber(Context context, String number){

        // Starts as ACTION_MAIN, but the action is replaced by ACTION_SEND below, so only SEND is
        // used.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The number is joined as given to the @s.whatsapp.net suffix; no spaces or leading + are
        // stripped here.
        intent.putExtra("jid", number + "@s.whatsapp.net");
        intent.putExtra(Intent.EXTRA_TEXT, "Hello...");
        intent.setAction(Intent.ACTION_SEND);

        // The regular app is preferred; Business is tried only when the regular app is missing.
        if(Comm.isWhatsAppInstalled(context)) {
            intent.setPackage(Const.WHATSAPP_PACKAGE_NAME);
        }
        else if(Comm.isWhatsAppBusinessInstalled(context)){
            intent.setPackage(Const.WHATSAPP_BUSINESS_PACKAGE_NAME);
        }
        else{
            // With neither installed, a dialog explains it and the method returns before
            // startActivity.
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_whatsapp)
                    .setTitle("WhatsApp")
                    .setMessage("Sorry, WhatsApp is not installed on your device. Please install WhatsApp and try again later.")
                    .setPositiveButton("Ok", ((dialog, which) -> {
                        dialog.dismiss();
                    }))
                    .show();
            return;
        }
        // setPackage above pins the intent to the chosen app, so startActivity opens it directly
        // without a chooser.
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    //Show timeout dialog
    public static void showTimeoutDialog(final Context context){

        // setCancelable(false) blocks back and outside taps, so OK is the only way out and it
        // finishes the screen; context must be an Activity or the cast throws ClassCastException.
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_dialog_alert_24dp)
                .setTitle("Connection Failed")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("Ok", (dialog, which) -> {
                    ((Activity)context).finish();
                })
                .setCancelable(false)
                .show();
    }

    //Download image
    public static void downloadImage(final Context context, final String imagePath){

        // The toast appears before the request is queued, whatever the download's outcome.
        showShortToast(context,"Downloading...");

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri imageUri = Uri.parse(imagePath);
        // DownloadManager.Request accepts only http or https URIs and throws
        // IllegalArgumentException for others.
        DownloadManager.Request request = new DownloadManager.Request(imageUri);
        // The notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Files go to the app's own external Downloads folder; the millisecond timestamp keeps
        // names distinct, and .jpg is appended whatever the source format.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, context.getString(R.string.app_name) + System.currentTimeMillis() + ".jpg");
        // enqueue returns at once; the download itself runs in the system service.
        downloadManager.enqueue(request);
    }

    //Share App Link
    public static void shareApp(final Context context){

        // Unlike sharePost, no chooser wraps this intent, so the system decides how the target app
        // is picked.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, checkout this great application\n" + Const.APP_DOWNLOAD_LINK);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }


    //Share Post as Image
    public static void sharePost(final Context context, final String imagePath, final String postDesc){

        // Picasso loads asynchronously and calls back on this Target; only onBitmapLoaded acts, so
        // a failed load shares nothing and shows no message.
        com.squareup.picasso.Target target = new com.squareup.picasso.Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // getLocalBitmapUri returns null if writing the file fails, leaving the stream
                // extra null.
                intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(context, bitmap));
                // Lets the receiving app open the FileProvider URI, which it could not read
                // otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String postText = context.getString(R.string.app_name) + " added a new post- " + postDesc + "\n------\n\n" +
                        "Download app below\n" + Const.APP_DOWNLOAD_LINK;
                intent.putExtra(Intent.EXTRA_TEXT, postText);
                // createChooser shows the app picker titled Share via instead of a remembered
                // default.
                context.startActivity(Intent.createChooser(intent, "Share via"));
            }


            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // The image string is loaded later and delivered to the Target above, not returned here.
        Picasso.get()
                .load(imagePath)
                .into(target);
    }


    //GET URI OF THE IMAGE SHARED
    private static Uri getLocalBitmapUri(Context context,  Bitmap bmp) {
        // Stays null if any IOException occurs, and that null is what the caller receives.
        Uri bmpUri = null;
        try {
            // Saved under the app's external Pictures folder with a millisecond timestamp in the
            // name, so repeated shares do not overwrite each other.
            File file =  new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name) + "_IMGSharedOn" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // The authority must match a FileProvider declared for this package with a path
            // covering the Pictures folder; otherwise getUriForFile throws
            // IllegalArgumentException, which is not an IOException and propagates past the catch.
            bmpUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}

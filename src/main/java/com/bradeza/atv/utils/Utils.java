/*
 * Collects static helpers for an Android TV app: network and device checks, screen-size and
 * density conversions, Arabic date and duration text, two focus-styled dialogs, SharedPreferences
 * accessors, and upkeep of the home-screen preview channel. The channel path starts in
 * checkChannelsJobStatus, which schedules a periodic job, creates the channel once, saves its id
 * under "channel_id" in "channelsFile", then fetches videos whose callback feeds addPrograms.
 * addPrograms clears and refills preview and watch-next rows through addProgram and addWatchNext.
 * It also records item JSON and program ids in preference files, so later runs can skip rows the
 * user removed. Besides those files, the static mutable state is the shared date format, its
 * symbols and the cached font scale.
 */
package com.bradeza.atv.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.bradeza.atv.R;
import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.Component;
import com.bradeza.atv.dto.Item;
import com.bradeza.atv.dto.Podcast;
import com.bradeza.atv.dto.Videos;
import com.bradeza.atv.services.JobSchedulerService;
import com.bradeza.atv.services.RadioStreamingService;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utils {
    /**
     * Arabic weekday names, with an empty slot at index 0 because DateFormatSymbols indexes
     * weekdays by Calendar constants, where SUNDAY is 1 and SATURDAY is 7.
     */
    private static final String[] WEEK_DAYS = {"", "الأحد", "الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت"};
    /**
     * Arabic month names in calendar order, index 0 for January, matching Calendar.JANUARY.
     */
    private static final String[] MONTHS = {"يناير", "فبراير", "مارس", "ابريل", "مايو", "يونيو", "يوليو", "اغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"};

    /**
     * Unit sizes used by timeDifference to bucket an elapsed time into seconds, minutes or hours.
     */
    private static final int MILLI_SECONDS_PER_MINUTE = 60000;

    private static final int MILLI_SECONDS_PER_HOUR = 3600000;

    private static final int MILLI_SECONDS_PER_DAY = 86400000;


    /**
     * Starts from US-English symbols and has its month and weekday names replaced in the static
     * block below, so "MMMM" prints the Arabic month names.
     */
    public static final DateFormatSymbols DATE_FORMAT_SYMBOLS = new DateFormatSymbols(new Locale("en", "US"));

    /**
     * Cached on the first getFontScale call and kept for the life of the process; null means not
     * yet computed.
     */
    private static Float fontScale;

    static {
        // Static initializers run in textual order, so this block runs before dateFormat_part1 is
        // built and the format is created from symbols that already hold these names.
        DATE_FORMAT_SYMBOLS.setMonths(MONTHS);
        DATE_FORMAT_SYMBOLS.setWeekdays(WEEK_DAYS);
    }

    /**
     * Shared by every formattedDate_part1 call; prints day, Arabic month name and four-digit year.
     */
    private static SimpleDateFormat dateFormat_part1 = new SimpleDateFormat("dd MMMM yyyy", DATE_FORMAT_SYMBOLS);

    static {
        // Pins output to one fixed zone, so the printed day does not depend on the device's zone
        // setting.
        dateFormat_part1.setTimeZone(TimeZone.getTimeZone("Asia/Muscat"));
    }

    /**
     * Returns true when there is an active network that is connected or still connecting; no
     * active network gives false.
     */
    public static boolean checkInternetConnection(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Shortens an "HH:mm:ss..." run time for display, for example "00:04:35" becomes "04:35" and
     * "01:04:35.120" becomes "01:04:35". Null or empty input is returned as it is.
     */
    public static String getVideoRunTime(String runTime) {
        if (TextUtils.isEmpty(runTime)) {
            return runTime;
        }
        // A zero hour field drops the hours and keeps only characters 3 to 7, the "mm:ss" part.
        if (runTime.substring(0, 2).equals("00")) {
            return runTime.substring(3, 8);
        } else if (!runTime.substring(0, 2).equals("00") && runTime.length() > 7) {
            // A non-zero hour keeps just the first eight characters, "HH:mm:ss", trimming any
            // fractional tail.
            runTime = runTime.substring(0, 8);
        }

        return runTime;
    }

    /**
     * Returns true when the model string exactly equals the given code (matches with a plain
     * literal is an exact comparison) or when the package manager reports the named system
     * feature. Each outcome is logged.
     */
    public static boolean isFireTV(Context context) {
        if (Build.MODEL.matches("AFTN")) {
            Log.v("tv_type", "Yes, this is a Fire TV 3rd Gen device");
            return true;
        }
        if (context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            Log.v("tv_type", "Yes, this is a Fire TV device.");
            return true;
        } else {
            Log.v("tv_type", "No, this is not a Fire TV device");
            return false;
        }
    }

    /**
     * Height in pixels of the default display, as reported by the display.
     */
    public static int getScreenHeight(Context context) {
        Integer height = 0;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        height = display.getHeight();
        return height;
    }

    /**
     * Width in pixels of the default display; dialog, poster and text sizes elsewhere in this
     * class are derived from it.
     */
    public static int getScreenWidth(Context context) {
        Integer width = 0;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        width = display.getWidth();
        return width;
    }

    /**
     * Divides by the system-wide scaled density, which includes the user's font size setting, so
     * the same pixel value gives fewer sp when fonts are enlarged.
     */
    public static float convertPixelsToSp(float px) {
        float sp = px / Resources.getSystem().getDisplayMetrics().scaledDensity;
        return sp;
    }

    /**
     * Estimates the diagonal in inches from pixel size and logical density.
     */
    public static double getScreenSizeInches(Context context) {

        // Compute Screen Size
        // ===================
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Logical density times 160 gives an approximate dots-per-inch value; density 2.0 gives
        // 320.
        double dotsPerInch = dm.density * 160f;
        // Pythagoras on width and height in inches, for example 1920x1080 at 320 dpi gives 6.0 by
        // 3.375 inches and a diagonal of about 6.88.
        double screenInches = Math.sqrt(Math.pow(dm.widthPixels / dotsPerInch, 2) + Math.pow(dm.heightPixels / dotsPerInch, 2));
        return screenInches;
    }

    /**
     * Picks a font multiplier from the screen diagonal: 8 inches or more gives 1.4, 6 up to 8
     * gives 1.2, smaller gives 1.0. The 6.88-inch example lands on 1.2.
     */
    public static float getFontScale(Context ctx) {
        // Only the first call measures the screen; later calls return the cached value whatever
        // context they pass.
        if (fontScale == null) {
            double screenInches = Utils.getScreenSizeInches(ctx);
            if (screenInches >= 8) {
                fontScale = 1.4f;
            } else if (screenInches >= 6) {
                fontScale = 1.2f;
            } else {
                fontScale = 1f;
            }
        }
        return fontScale;
    }

    /**
     * Adds the fragment on top of whatever is in body_fragment_container rather than replacing it,
     * and records the step on the back stack under the tag, so Back removes it again.
     */
    public static void addFragment(FragmentActivity activity, Fragment fragmentToShow, String tag) {

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.body_fragment_container, fragmentToShow, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Converts using densityDpi/160 as the scale factor, so at 480 dpi the factor is 3 and 300 px
     * become 100 dp.
     */
    public static float convertPixelsToDp(float px) {
        float dp = px / (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    /**
     * Inverse of convertPixelsToDp with the same factor: 100 dp at 480 dpi give 300 px.
     */
    public static float convertDpToPixel(float dp) {
        float px = dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
        return px;
    }

    /**
     * Uses a 24-hour window and the current time as the reference.
     */
    public static String timeDifference(Date videoDate) {
        return timeDifference(videoDate, 24, null);
    }

    /**
     * Returns a short Arabic "ago" label for videoDate, or null when the date is null or older
     * than the window, so callers can fall back to a full date. currentDate fixes the reference
     * time; null means now.
     */
    public static String timeDifference(Date videoDate, int maxHoursDiff, Date currentDate) {
        if (videoDate == null) {
            return null;
        }
        // The calendar starts at now and is moved to currentDate only when one is given, so both
        // paths measure from the same reference.
        Calendar calendar = Calendar.getInstance();
        if (currentDate != null) {
            calendar.setTime(currentDate);
        } else {
            currentDate = new Date();
        }
        // Moves the calendar back by the window size to get the cutoff; with the default 24 the
        // cutoff is one day before the reference.
        calendar.add(Calendar.HOUR, -maxHoursDiff);

        // Anything before the cutoff gets no relative label.
        if (videoDate.before(calendar.getTime())) {
            return null;
        }


        // Held as a float so the divisions below keep fractions before rounding; a videoDate in
        // the future gives a negative value and falls into the first branch.
        float milisDiff = currentDate.getTime() - videoDate.getTime();
        // Under one second, including future dates, returns the word for "now".
        if (milisDiff < 1000) {
            return "الآن";
        } else if (milisDiff < MILLI_SECONDS_PER_MINUTE) {
            // Rounds to whole seconds; 12,600 ms become 13.
            int t = Math.round(milisDiff / 1000);
            // Counts from 3 to 10 take the plural noun form, other counts the singular form, in
            // this branch and in the minute and hour branches.
            if (t >= 3 && t <= 10) {
                return "قبل " + t + " ثواني";
            }
            return "قبل " + t + " ثانية";
        } else if (milisDiff < 3540000) {
            // switches to hours from 59 minutes on
            int t = Math.round(milisDiff / MILLI_SECONDS_PER_MINUTE);
            if (t >= 3 && t <= 10) {
                return "قبل " + t + " دقائق";
            }
            return "قبل " + t + " دقيقة";
        } else {
            // From 59 minutes on the value is rounded to hours, so 3,540,000 ms rounds up to 1
            // hour.
            int t = Math.round(milisDiff / MILLI_SECONDS_PER_HOUR);
            // An elapsed time that rounds to 24 hours or more returns null, even when it is inside
            // a longer window passed by the caller.
            if (t >= 24) {
                return null;
            }
            if (t >= 3 && t <= 10) {
                return "قبل " + t + " ساعات";
            }
            return "قبل " + t + " ساعة";
        }
    }

    /**
     * Prefers the relative label for items within the last day and otherwise falls back to the
     * full formatted date; null gives an empty string.
     */
    public static String displayRelativeDate(Date videoDate) {
        if (videoDate == null) {
            return "";
        }
        String relativeDate = timeDifference(videoDate);
        if (relativeDate != null) {
            return relativeDate;
        } else {
            return formattedDate_part1(videoDate);
        }
    }

    /**
     * Same choice as the string overload, written straight into the view; a null view does nothing
     * and a null date clears the text.
     */
    public static void displayRelativeDate(Date videoDate, TextView textView) {
        if (textView == null) {
            return;
        }
        if (videoDate == null) {
            textView.setText("");
            return;
        }
        String relativeDate = timeDifference(videoDate);
        if (relativeDate != null) {
            textView.setText(relativeDate);
        } else {
            textView.setText(formattedDate_part1(videoDate));
        }
    }

    /**
     * Formats with the shared Arabic-month format in its fixed zone.
     */
    public static String formattedDate_part1(Date date) {
        return dateFormat_part1.format(date);
    }

    /**
     * Uses the given context's scaled density, which includes the user's font size setting.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Builds and shows a modal exit prompt sized from screen width. Yes stops the radio service
     * when one exists and closes every activity in the task; No only dismisses the dialog.
     */
    public static void showCustomConfirmationDialog(final Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.close_dialog);
        Button yesView = (Button) dialog.findViewById(R.id.close_yes_btn);
        View parent = dialog.findViewById(R.id.parent_view);
        TextView titleView = (TextView) dialog.findViewById(R.id.title_text);
        TextView textView = (TextView) dialog.findViewById(R.id.msg_text);
        Button noView = (Button) dialog.findViewById(R.id.close_no_btn);
        // Text size is 32 px scaled from a 1920-wide design to the real width, then turned into
        // sp; on a 1280-wide screen that is about 21.3 px.
        titleView.setTextSize(pixelsToSp(context, Utils.getPixels(32, Utils.getScreenWidth(context))));
        textView.setTextSize(pixelsToSp(context, Utils.getPixels(32, Utils.getScreenWidth(context))));
        // The panel is a third of the screen wide and 0.64 of that tall: on a 1920-wide screen 633
        // by 405 px.
        parent.getLayoutParams().width = (int) (Utils.getScreenWidth(context) * 0.33);
        parent.getLayoutParams().height = (int) (parent.getLayoutParams().width * 0.64);
        // Buttons are 80% of panel width and 18% of its height, 506 by 72 px in the 1920 example;
        // No copies Yes's width so both match.
        yesView.getLayoutParams().width = (int) (parent.getLayoutParams().width * 0.8f);
        yesView.getLayoutParams().height = (int) (parent.getLayoutParams().height * 0.18f);
        noView.getLayoutParams().height = (int) (parent.getLayoutParams().height * 0.18f);
        noView.getLayoutParams().width = yesView.getLayoutParams().width;

        // Focus styling for remote navigation: the focused button gets white text on the selected
        // colour, the other gets selected-colour text on the unselected drawable. Both buttons
        // share this listener.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ((Button) view).setTextColor(Color.WHITE);
                    view.setBackgroundColor(context.getResources().getColor(R.color.selected_button_bg));
                } else {
                    ((Button) view).setTextColor(context.getResources().getColor(R.color.selected_button_bg));
                    view.setBackgroundResource(R.drawable.close_btn_unselected_bg);
                }
            }
        };
        yesView.setOnFocusChangeListener(onFocusChangeListener);
        noView.setOnFocusChangeListener(onFocusChangeListener);
        // No takes the first focus, so an accidental confirm press keeps the app open.
        noView.setFocusable(true);
        noView.setFocusableInTouchMode(true);
        noView.requestFocus();

        yesView.setFocusable(true);
        yesView.setFocusableInTouchMode(true);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static service instance is null when the service is not running, so the stop
                // request is skipped then.
                if (RadioStreamingService.instance != null) {
                    RadioStreamingService.instance.processStopRequest(true);
                }

                dialog.dismiss();
                // Finishes this activity and all activities below it in the same task, closing the
                // app's screens.
                context.finishAffinity();
            }
        });
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns the first component whose type equals the name, ignoring case, or null when the list
     * is null or nothing matches. A component with a null type throws NullPointerException.
     */
    public static Component getComponent(ArrayList<Component> components, String componnetName) {
        Component componentToReturn = null;
        if (components != null) {
            for (Component component : components) {
                if (component.getComponentType().equalsIgnoreCase(componnetName)) {
                    componentToReturn = component;
                    break;
                }
            }
        }
        return componentToReturn;
    }

    /**
     * Builds a full-screen dialog that Back cannot dismiss and returns it without showing it, so
     * the caller decides when to call show(). Exit closes every activity in the task.
     */
    public static Dialog showNoInternteConnectionDialog(final Activity context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.no_connection_layout);
        Button exitButton = (Button) dialog.findViewById(R.id.exit_btn);
        Button retryButton = (Button) dialog.findViewById(R.id.retry_btn);

        // Same focus styling as in the exit prompt, shared by both buttons here.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    ((Button) view).setTextColor(Color.WHITE);
                    view.setBackgroundColor(context.getResources().getColor(R.color.selected_button_bg));
                } else {
                    ((Button) view).setTextColor(context.getResources().getColor(R.color.selected_button_bg));
                    view.setBackgroundResource(R.drawable.close_btn_unselected_bg);
                }
            }
        };
        exitButton.setOnFocusChangeListener(onFocusChangeListener);
        retryButton.setOnFocusChangeListener(onFocusChangeListener);
        // Retry takes the initial focus.
        retryButton.setFocusable(true);
        retryButton.setFocusableInTouchMode(true);
        retryButton.requestFocus();

        exitButton.setFocusable(true);
        exitButton.setFocusableInTouchMode(true);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                context.finishAffinity();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return dialog;
    }

    /**
     * Formats a duration in milliseconds as "HH:mm:ss" in UTC, dropping a zero hour field:
     * 3,725,000 gives "01:02:05" and 125,000 gives "02:05". HH is the hour of the day, so
     * durations of a day or more wrap around; any exception gives "".
     */
    public static String getFormattedString(double milliseconds) {
        try {

            Date date = new Date((long) milliseconds);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            // UTC keeps the device zone offset from being added to the duration.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateString = sdf.format(date);
            if (dateString.length() == 8 && dateString.substring(0, 2).equals("00")) {
                dateString = dateString.substring(3, 8);
            }
            return dateString;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses "HH:mm:ss:SS" as a UTC time on the epoch day and returns its millisecond value:
     * "00:01:30:00" gives 90,000. Any parse failure returns 0.
     */
    public static long getMilliseconds(String time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SS");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Fills the "{width}" and "{height}" placeholders from the first two width arguments; fewer
     * than two values throws ArrayIndexOutOfBoundsException.
     */
    public static String getMainImageURL(Context context, String urlString, int... width) {
        return urlString.replace("{width}", Long.toString(width[0])).replace("{height}", Long.toString(width[1]));
    }

    /**
     * Same placeholder filling, optionally prefixed with the fixed image base path; needs at least
     * two width values.
     */
    public static String getMainImageURL(String urlString, boolean addPrefix, int... width) {
        String urlPrefix = "https://www.newschannel.example/web/images";
        if (addPrefix) {
            return urlPrefix + urlString.replace("{width}", Long.toString(width[0])).replace("{height}", Long.toString(width[1]));
        } else {
            return urlString.replace("{width}", Long.toString(width[0])).replace("{height}", Long.toString(width[1]));
        }

    }


    /**
     * Parses "HH:mm:ss:SSS" in UTC and returns whole seconds, "00:02:05:000" giving 125; failures
     * are logged and give 0.
     */
    public static int getSeconds(String videoDuration) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            long time = sdf.parse(videoDuration).getTime();

            int seconds = (int) time / 1000;
            return seconds;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Registers a preview channel with the TV provider, asks the system to show it, stores the app
     * logo for it and returns the new row id.
     */
    public static long createChannel(Context context) {
        long channelId = -1;
        Uri appLinkIntentUri = Uri.parse("https://www.newschannel.example/splash");

        Channel channel = new Channel.Builder()
                .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(context.getResources().getString(R.string.channel_title))
                .setAppLinkIntentUri(appLinkIntentUri)
                .build();

        // The returned row URI ends in the new channel id, which parseId reads; a null URI makes
        // parseId throw, leaving the exception to the caller.
        Uri channelUri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI,
                channel.toContentValues());
        channelId = ContentUris.parseId(channelUri);
        // Requests to make the channel browsable.
        TvContractCompat.requestChannelBrowsable(context, channelId);
        // The logo is passed as an android.resource URI built from the drawable's resource names.
        Uri logoUri = Utils.getUriToResource(context.getResources(), R.drawable.app_logo);
        ChannelLogoUtils.storeChannelLogo(context, channelId, logoUri);

        return channelId;
    }


    /**
     * Rebuilds the home-screen rows from the given list. For a non-empty list, all preview and
     * watch-next programs are deleted first, then each item is inserted again; an empty or missing
     * list leaves them as they are. For each item id, the item JSON and "<id>_program_id" are kept
     * in prefs, so a program the user removed stays out on later runs.
     */
    public static void addPrograms(Context context, Videos videos) {
        try {
            // Gives -1 when no channel id has been saved yet; checkChannelsJobStatus saves it
            // before it starts the fetch that calls this method.
            long channelId = Utils.getLongFromPrefs(context, "channelsFile", "channel_id");

            // Both deletions happen only here, so a failed or empty fetch never wipes the current
            // rows.
            if (videos != null && videos.getContentItems() != null && videos.getContentItems().size() > 0) {
                deletePrograms(context);
                deleteWatchNext(context);
                Gson gson = new Gson();
                ArrayList<Item> playListItems = videos.getContentItems();
                for (int i = 0; i < playListItems.size(); i++) {
                    String programId = "";
                    // The stored id is from the previous run's insert, so a user removal recorded
                    // under that id skips the item now.
                    String programIdFromSharedPreferences = Utils.getStringFromPrefs(context, "programsFile", playListItems.get(i).getId() + "_program_id");
                    if (!programIdFromSharedPreferences.equalsIgnoreCase("")) {
                        programId = Utils.getStringFromPrefs(context, "programsFile", playListItems.get(i).getId() + "_program_id");
                        boolean programDeletedByUser = Utils.getBooleanFromPrefs(context, "removedByUserPrograms", programId);
                        if (programDeletedByUser) {
                            Log.e("channelCallback", "1.program id removed " + programId);
                            continue;
                        }
                    }
                    // A failed insert returns -1 and leaves the item's stored JSON and id from
                    // earlier runs in place.
                    long programIdInserted = Utils.addProgram(context, channelId, playListItems.get(i));
                    if (programIdInserted != -1) {
                        String item = gson.toJson(playListItems.get(i), Item.class);
                        Utils.saveStringToPrefs(context, "programsFile", playListItems.get(i).getId(), item);
                        // Stores the new program id so the removal check above can find it on the
                        // next run.
                        Utils.saveStringToPrefs(context, "programsFile", playListItems.get(i).getId() + "_program_id", String.valueOf(programIdInserted));
                    }
                }

                // at most two items go to watch next
                int programsCounter = 0;
                // Repeats the preview pass for watch-next rows, with its own preference files for
                // stored ids and removals.
                for (int i = 0; i < playListItems.size(); i++) {
                    String programId = "";
                    String programIdFromSharedPreferences = Utils.getStringFromPrefs(context, "watchNowFile", playListItems.get(i).getId() + "_program_id");
                    if (!programIdFromSharedPreferences.equalsIgnoreCase("")) {
                        programId = Utils.getStringFromPrefs(context, "watchNowFile", playListItems.get(i).getId() + "_program_id");
                        boolean programDeletedByUser = Utils.getBooleanFromPrefs(context, "removedFromWatchNext", programId);
                        if (programDeletedByUser) {
                            Log.e("watchNext", "1.program id removed " + programId + " for id " + playListItems.get(i).getId());
                            continue;
                        }
                    }
                    // Checked after the removal test, so skipped items do not use up a slot; the
                    // counter grows only on a successful insert.
                    if (programsCounter >= 2) {
                        break;
                    }
                    long programIdInserted = Utils.addWatchNext(context, playListItems.get(i));
                    Log.e("watchNext", "watch next added " + programIdInserted + " item ids  " + playListItems.get(i).getId());
                    if (programIdInserted != -1) {
                        String item = gson.toJson(playListItems.get(i), Item.class);
                        Utils.saveStringToPrefs(context, "watchNowFile", playListItems.get(i).getId(), item);
                        Utils.saveStringToPrefs(context, "watchNowFile", playListItems.get(i).getId() + "_program_id", String.valueOf(programIdInserted));
                        programsCounter++;
                    }
                }

                try {
                    // Saves the whole fetched list as one JSON array under "array"; any failure
                    // here is ignored so earlier inserts are kept.
                    String itemsJson = gson.toJson(playListItems, new TypeToken<List<Item>>() {
                    }.getType());
                    Utils.saveStringToPrefs(context, "programsFile", "array", itemsJson);
                } catch (Exception e) {

                }
            }

        } catch (Exception e) {
            // Any exception stops the pass where it happened, leaving rows inserted so far in
            // place.
            Log.e("watchNext", "exception in watchNext->");
            e.printStackTrace();
        }
    }


    /**
     * Fetches the video list asynchronously and rebuilds the home-screen rows only when the
     * response has at least one item; failures are just logged.
     */
    public static void addPrograms(final Context context) {
        try {
            RetroClient.getVideosList(5, new Callback<Videos>() {
                @Override
                public void onResponse(Call<Videos> call, Response<Videos> response) {
                    if (response != null && response.body() != null && response.body().getContentItems() != null && response.body().getContentItems().size() > 0) {
                        addPrograms(context, response.body());
                    }
                }

                @Override
                public void onFailure(Call<Videos> call, Throwable t) {
                    Log.e("runOnInstall", "error " + t.getLocalizedMessage());
                }
            });
        } catch (Exception e) {
            Log.e("watchNext", "exception in watchNext->>>>");
            e.printStackTrace();
        }
    }

    /**
     * A null selection deletes every preview program row at that URI; the count is logged.
     */
    public static void deletePrograms(Context context) {
        int deletedPrograms = context.getContentResolver().delete(TvContractCompat.PreviewPrograms.CONTENT_URI, null, null);
        Log.e("deletePrograms", "deletedPrograms " + deletedPrograms);
    }

    /**
     * Same as deletePrograms for watch-next rows.
     */
    public static void deleteWatchNext(Context context) {
        int deletedPrograms = context.getContentResolver().delete(TvContractCompat.WatchNextPrograms.CONTENT_URI, null, null);
        Log.e("deletePrograms", "delete watch next episode " + deletedPrograms);
    }

    /**
     * Inserts one preview clip for the item on the given channel and returns its row id, or -1
     * when the insert gives no URI or anything throws. An empty video URL list, for example,
     * throws and gives -1.
     */
    public static long addProgram(Context context, long channelId, Item item) {
        try {

            // Poster size is 28% of screen width with a 0.56 height ratio: 537 by 300 px on a
            // 1920-wide screen. The same numbers fill the image URL and the program's video size.
            int videoWidth = (int) (Utils.getScreenWidth(context) * 0.28f);
            int videoHeight = (int) (videoWidth * 0.56f);
            int videoDuration = 0;
            if (item.getRunTime() != null) {
                videoDuration = Utils.convertDurationToMillis(item.getRunTime());
            }
            String release_date = "";
            Date published;
            // Video items use their date and other types their display date; the description shows
            // the relative label or the full date.
            if (item.getType().equalsIgnoreCase("video")) {
                published = item.getDate();
            } else {
                published = item.getDisplayDate();
            }
            if (published != null) {
                release_date = Utils.displayRelativeDate(published);
            }

            Intent i = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", item);
            i.putExtra("item", bundle);
            // The first video URL becomes the preview video played in the row.
            Uri previewTrailerUri = Uri.parse(item.getVideoUrl().get(0).getUrl());

            Uri posterArtUri = Uri.parse(Utils.getMainImageURL(context, item.getMediaAsset().getUrl().getMainImage(), videoWidth, videoHeight));
            // Opening the program launches this link, which ends in the item id; decodeVideoId
            // reads that id back from a "/video/<id>" path.
            Uri appLinkIntentUri = Uri.parse("https://www.newschannel.example/video/" + item.getId());
            PreviewProgram.Builder builder = new PreviewProgram.Builder();
            builder.setChannelId(channelId)
                    .setType(TvContractCompat.PreviewPrograms.TYPE_CLIP)
                    .setTitle(item.getHeadline())
                    .setDurationMillis(videoDuration)

                    .setDescription(release_date)
                    .setPosterArtUri(posterArtUri)
                    .setIntentUri(appLinkIntentUri)
                    .setVideoHeight(videoHeight)
                    .setVideoWidth(videoWidth)
                    .setInternalProviderId(item.getId())
                    .setPreviewVideoUri(previewTrailerUri);

            Uri programUri = context.getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues());
            if (programUri != null)
                return ContentUris.parseId(programUri);
            return -1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static final Uri getUriToResource(Resources res, int id) throws Resources.NotFoundException {
        /** Return a Resource Uri if the Resource passed in is valid. */
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + res.getResourcePackageName(id)
                + '/' + res.getResourceTypeName(id)
                + '/' + res.getResourceEntryName(id));
    }

    /**
     * Writes synchronously with commit, so the value is on disk when the method returns.
     */
    public static void saveLongToPrefs(Context context, String fileName, String key, long value) {

        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putLong(key, value);
        spe.commit();
    }

    /**
     * Returns -1 when the key is missing; callers treat -1 as no saved value.
     */
    public static long getLongFromPrefs(Context context, String fileName, String key) {

        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getLong(key, -1L);
    }

    /**
     * Writes synchronously with commit.
     */
    public static void saveBooleanToPrefs(Context context, String fileName, String key, boolean value) {

        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(key, value);
        spe.commit();
    }

    /**
     * Returns false when the key is missing, so an unrecorded program counts as not removed.
     */
    public static boolean getBooleanFromPrefs(Context context, String fileName, String key) {

        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * Writes synchronously with commit.
     */
    public static void saveStringToPrefs(Context context, String fileName, String key, String value) {

        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(key, value);
        spe.commit();
    }

    /**
     * Returns an empty string when the key is missing, which addPrograms reads as no stored id.
     */
    public static String getStringFromPrefs(Context context, String fileName, String key) {

        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Removes every key in the named file and commits synchronously.
     */
    public static void clearAllPreferences(Context context, String fileName) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * Turns "HH:mm:ss" into milliseconds: "01:02:03" gives 3,723 seconds and 3,723,000 ms. Fewer
     * than three colon-separated parts or a non-numeric part throws; extra parts are ignored.
     */
    public static int convertDurationToMillis(String runTime) {

        String[] units = runTime.split(":"); //will break the string up into an array
        int hours = Integer.parseInt(units[0]); //first element
        int minutes = Integer.parseInt(units[1]); //second element
        int seconds = Integer.parseInt(units[2]); //third element
        int durationInSeconds = (hours * 60 * 60) + (minutes * 60) + seconds; //add up our values

        // The result is cast to int, so only durations up to about 596 hours fit.
        int durationInMillis = (int) TimeUnit.MILLISECONDS.convert(durationInSeconds, TimeUnit.SECONDS);

        return durationInMillis;
    }


    /**
     * Inserts one watch-next entry marked as new, with no engagement time, and returns its row id,
     * or -1 when the insert gives no URI or anything throws.
     */
    public static long addWatchNext(Context context, Item item) {
        try {
            Log.e("watchNext", "addWatchNext ");

            // Same 28%-width poster size as addProgram, so both rows request the same image size.
            int videoWidth = (int) (Utils.getScreenWidth(context) * 0.28f);
            int videoHeight = (int) (videoWidth * 0.56f);
            if (item.getRunTime() != null) {
                Utils.convertDurationToMillis(item.getRunTime());
            }
            String release_date = "";
            Date published;
            // Same date choice as addProgram.
            if (item.getType().equalsIgnoreCase("video")) {
                published = item.getDate();
            } else {
                published = item.getDisplayDate();
            }

            if (published != null) {
                release_date = Utils.displayRelativeDate(published);
            }

            String image = Utils.getMainImageURL(context, item.getMediaAsset().getUrl().getMainImage(), videoWidth, videoHeight);
            Uri posterArtUri = Uri.parse(image);
            Log.e("watchNext", "addWatchNext image url " + image);
            Log.e("channelCallback", "https://www.newschannel.example/video/" + item.getId());
            Uri appLinkIntentUri = Uri.parse("https://www.newschannel.example/video/" + item.getId());
            WatchNextProgram.Builder builder = new WatchNextProgram.Builder();
            builder.setType(TvContractCompat.WatchNextPrograms.TYPE_MOVIE)
                    .setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_NEW)
                    .setLastEngagementTimeUtcMillis(0)
                    .setTitle(item.getHeadline())
                    .setDescription(release_date)
                    .setPosterArtUri(posterArtUri)
                    .setIntentUri(appLinkIntentUri)
                    .setInternalProviderId(item.getId());

            Uri programUri = context.getContentResolver().insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, builder.build().toContentValues());
            if (programUri != null)
                return ContentUris.parseId(programUri);
            return -1;

        } catch (Exception e) {

            Log.e("watchNext", "crahed");
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Logs the current thread's stack one frame per line under the "trace" tag, starting at index
     * 1 to drop the first frame.
     */
    public static void printStackTrace() {
        Log.e("trace", "Printing stack trace:");
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 1; i < elements.length; i++) {
            StackTraceElement element = elements[i];
            Log.e("trace", "\tat " + element.getClassName() + "." + element.getMethodName() + "(" + element.getFileName() + ":" + element.getLineNumber() + ")");
        }
    }

    /**
     * Renders every key and value on one line, for example "Bundle{ a => 1; }Bundle"; a null
     * bundle gives null.
     */
    public static String bundle2string(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }

    /**
     * Returns the id from a path of exactly two segments starting with "video", so "/video/123"
     * gives "123"; any other path gives an empty string.
     */
    public static String decodeVideoId(Uri uri) {
        List<String> params = uri.getPathSegments();
        if (params.size() == 2 && TextUtils.equals(params.get(0), "video")) {
            return params.get(1);
        }
        return new String();
    }

    /**
     * True for the media transport keys plus headset hook and mute; every other key code gives
     * false.
     */
    public static final boolean isMediaSessionKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_RECORD:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MUTE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return true;
        }
        return false;
    }

    /**
     * Checks the scheduler's pending jobs, so true means a job with that id is scheduled, not that
     * it is executing now.
     */
    public static boolean isJobIdRunning(Context context, int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobId)
                return true;
        }
        return false;
    }

    /**
     * On Android O and newer, makes sure periodic job 1 is scheduled and the preview channel
     * exists; below O it does nothing. Exceptions are only logged.
     */
    public static void checkChannelsJobStatus(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean running = isJobIdRunning(context, 1);
                if (!running) {
                    Log.e("runOnInstall", "job was not running ");
                    // Job 1 repeats every 15 minutes with a 5-minute flex window.
                    JobInfo info = new JobInfo.Builder(1, new ComponentName(context, JobSchedulerService.class))
                            .setPeriodic(15 * 60 * 1000, 5 * 60 * 1000)
                            .build();

                    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    scheduler.schedule(info);

                }


                // -1 means no channel was created yet, so creation runs only once per stored id.
                long channelIdFromPrefs = Utils.getLongFromPrefs(context, "channelsFile", "channel_id");
                if (channelIdFromPrefs == -1) {
                    channelIdFromPrefs = Utils.createChannel(context);
                    if (channelIdFromPrefs != -1) {
                        // The id is saved before the fetch starts because addPrograms reads the
                        // channel id from these preferences.
                        Utils.saveLongToPrefs(context, "channelsFile", "channel_id", channelIdFromPrefs);
                        Utils.addPrograms(context);
                        Log.e("runOnInstall", " channel id " + channelIdFromPrefs + " program ");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the podcast-relevant fields of an item: headline becomes title and summary becomes
     * description.
     */
    public static Podcast convertItemToPodcast(Item item) {
        Podcast podcast = new Podcast();
        podcast.setId(item.getId());
        podcast.setNameId(item.getNameId());
        podcast.setTitle(item.getHeadline());
        podcast.setDescription(item.getSummary());
        podcast.setEpisodeCount(item.getEpisodeCount());
        podcast.setRadioProgramMediaAsset(item.getRadioProgramMediaAsset());
        podcast.setMediaAsset(item.getMediaAsset());

        return podcast;
    }

    /**
     * Scales a size designed for a 1920-wide screen to the actual width: 32 at 1280 wide gives
     * about 21.3.
     */
    public static float getPixels(float pixelsAt1920, float screenWidth) {
        return pixelsAt1920 / 1920f * screenWidth;
    }
}

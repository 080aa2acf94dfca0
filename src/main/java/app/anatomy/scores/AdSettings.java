package app.anatomy.scores;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.meldarix.anatomy.R;

public class AdSettings {
    /**
     * The one ads flag: every screen requests its banner only while this is true.
     */
    public static boolean showAds = true;

    /**
     * Half-open [start, end) ranges of EntryCache.entries, one per body system (0 to 11).
     */
    private static final int[][] pageRanges = {{0, 70}, {70, 140}, {140, 210}, {210, 280}, {280, 350}, {350, 420},
            {420, 490}, {490, 560}, {560, 640}, {640, 710}, {710, 780}, {780, 850}};

    /**
     * Half-open [start, end) ranges of EntryCache.entries, one per body region (0 to 7). Region 2
     * holds the entries 1101 to 1113 and region 7 the entries 1505 to 1526, which their pages
     * leave out.
     */
    private static final int[][] ranges = {{850, 945}, {945, 1040}, {1040, 1119}, {1119, 1200}, {1200, 1290},
            {1290, 1370}, {1370, 1450}, {1450, 1572}};

    public static int[] getPageRange(int system) {
        return pageRanges[system];
    }

    public static int[] getRange(int region) {
        return ranges[region];
    }

    public static String getScoreKey(int category) {
        return BestScoreKeys.bestScoreKeys[category];
    }

    public static void rateApp(Activity activity) {
        openStorePage(activity, activity.getPackageName());
    }

    public static void openProApp(Activity activity) {
        openStorePage(activity, activity.getPackageName() + ".pro");
    }

    private static void openStorePage(Activity activity, String appId) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_store_app, Toast.LENGTH_LONG).show();
        }
    }

    public static void sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
    }
}

/*
 * Tests the medical section: the quiz and dictionary tabs of MainMedical, and the timed MediQuiz
 * with its scoring, best scores, dialogs, sounds and recreation. Quiz screens are built directly
 * with a category extra. Time passes only when the tests advance the paused main looper by fixed
 * amounts, which sets off the quiz's delayed steps and countdown. Options are found by their text,
 * where the correct one begins with "Right answer". Helpers for starting activities, reading list
 * tabs and tapping entries come from SystemsPositionsTest.
 */
package com.meldarix.anatomy;

import static com.meldarix.anatomy.MainActivityTest.dialogView;
import static com.meldarix.anatomy.MainActivityTest.select;
import static com.meldarix.anatomy.MainActivityTest.startFromLauncher;
import static com.meldarix.anatomy.SystemsPositionsTest.listOn;
import static com.meldarix.anatomy.SystemsPositionsTest.start;
import static com.meldarix.anatomy.SystemsPositionsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.meldarix.anatomy.activities.DetailMedicalWord;
import com.meldarix.anatomy.activities.MainActivity;
import com.meldarix.anatomy.activities.MainMedical;
import com.meldarix.anatomy.activities.MediQuiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MedicalTest {
    /**
     * The four option text views, in the order answer and optionWith check them.
     */
    private static final int[] OPTIONS = {R.id.tvA, R.id.tvB, R.id.tvC, R.id.tvD};

    @Before
    public void giveTheSoundsMediaInfo() {
        // Gives every data source a 300 ms duration and no preparation delay, so the shadow player
        // can prepare each sound that the quiz loads.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private static void wait(int millis) {
        // Advances the main looper's clock by millis, running each task that falls due, which is
        // what moves the quiz's delays and countdown forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ActivityController<MediQuiz> quiz(int category) {
        // The extra picks the quiz category, and category 4 shows the "Lungs" questions.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediQuiz.class).putExtra("id_position_quiz", category);
        return Robolectric.buildActivity(MediQuiz.class, intent).setup();
    }

    /** Taps the right option, or the first wrong one; returns the tapped option. */
    private static View answer(MediQuiz quiz, boolean right) {
        for (int option : OPTIONS) {
            TextView text = quiz.findViewById(option);
            // Comparing with right lets one loop pick the correct option when right is true, or
            // the first other option when it is false.
            if (text.getText().toString().startsWith("Right answer") == right) {
                // The clickable option is the text view's parent, and it is also the view whose
                // background changes colour.
                View button = (View) text.getParent();
                button.performClick();
                return button;
            }
        }
        throw new AssertionError("no such option");
    }

    private static View optionWith(MediQuiz quiz, String prefix) {
        for (int option : OPTIONS) {
            TextView text = quiz.findViewById(option);
            if (text.getText().toString().startsWith(prefix)) {
                return (View) text.getParent();
            }
        }
        throw new AssertionError("no option " + prefix);
    }

    private static int background(View view) {
        // Gives the drawable resource the background was inflated from, so a colour state can be
        // compared by resource id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static SharedPreferences scores() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFileQuiz", Activity.MODE_PRIVATE);
    }

    @Test
    public void medicalPageOpensMainMedicalWithQuizAndDictionaryTabs() {
        MainActivity activity = startFromLauncher();
        select(activity, R.id.drawer_medical);
        activity.findViewById(R.id.anato1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMedical.class.getName(), intent.getComponent().getClassName());
        TabLayout tabs = start(MainMedical.class, intent).findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Medical Quiz", tabs.getTabAt(0).getText().toString());
        assertEquals("Dictionary", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void quizListOpensMediQuizOnTheTappedCategory() {
        MainMedical medical = start(MainMedical.class, new Intent());
        Intent intent = tap(medical, listOn(medical, 0), 4);
        assertEquals(4, intent.getIntExtra("id_position_quiz", -1));
        MediQuiz quiz = start(MediQuiz.class, intent);
        assertEquals("Lungs", quiz.getSupportActionBar().getTitle().toString());
        assertTrue(text(quiz, R.id.tvcauhoi).startsWith("Lungs, question "));
        // A question starts with a 40-second countdown.
        assertEquals("00:40", text(quiz, R.id.tvTimer));
    }

    @Test
    public void rightAnswerTurnsGreenScoresAndMovesOn() {
        MediQuiz quiz = quiz(0).get();
        String question = text(quiz, R.id.tvcauhoi);
        assertEquals("Level 1", text(quiz, R.id.txtCau));
        View tapped = answer(quiz, true);
        // At 600 ms the tapped option already shows the correct state, and by 1800 ms in all the
        // quiz has scored, moved to level 2, changed the question and enabled the options again.
        wait(600);
        assertEquals(R.drawable.correct_answer_state, background(tapped));
        wait(1200);
        assertEquals("1", text(quiz, R.id.txtDiem));
        assertEquals("Level 2", text(quiz, R.id.txtCau));
        assertFalse(question.equals(text(quiz, R.id.tvcauhoi)));
        assertTrue(tapped.isEnabled());
    }

    @Test
    public void wrongAnswerShowsScoresAndTheBestScoreIsKeptUnderItsKey() {
        // Category 2 stores its best score under the key "bestscore_03", one above the index
        // written with two digits.
        ActivityController<MediQuiz> controller = quiz(2);
        MediQuiz quiz = controller.get();
        answer(quiz, true);
        // Waiting 1800 ms after a right answer brings up the next question, which the wrong answer
        // below then gets.
        wait(1800);
        View wrong = answer(quiz, false);
        // After a wrong answer, the wrong option and the right one are coloured, and the result
        // dialog shows.
        wait(1900);
        assertEquals(R.drawable.wrong_answer_state, background(wrong));
        assertEquals(R.drawable.correct_answer_state, background(optionWith(quiz, "Right answer")));
        assertEquals("- New Score:  1", dialogView(R.id.tvDiem).getText().toString());
        assertEquals("- Best Score:  1", dialogView(R.id.tvBest).getText().toString());
        assertEquals(View.VISIBLE, dialogView(R.id.tvNew).getVisibility());
        dialogView(R.id.bt_exit).performClick();
        assertTrue(quiz.isFinishing());
        // The stored best score is read after pause, so by then the quiz must have written it.
        controller.pause();
        assertEquals(1, scores().getInt("bestscore_03", -1));

        // Seeding 7 makes the new score of 0 lower, so the best score stays 7 and the new-best
        // marker is hidden.
        scores().edit().putInt("bestscore_03", 7).commit();
        controller = quiz(2);
        quiz = controller.get();
        answer(quiz, false);
        wait(1900);
        assertEquals("- Best Score:  7", dialogView(R.id.tvBest).getText().toString());
        assertEquals(View.GONE, dialogView(R.id.tvNew).getVisibility());
        dialogView(R.id.bt_replay).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Level 1", text(quiz, R.id.txtCau));
        controller.pause();
        assertEquals(7, scores().getInt("bestscore_03", -1));
    }

    @Test
    public void timeUpShowsTheTimerDialog() {
        MediQuiz quiz = quiz(1).get();
        // 41 s runs past the 40 s countdown, leaving the timer text at "0" and showing the time-up
        // dialog.
        wait(41000);
        assertEquals("0", text(quiz, R.id.tvTimer));
        assertEquals(quiz.getString(R.string.time_up), dialogView(R.id.tvDescription).getText().toString());
        dialogView(R.id.bt_exit).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void eachSoundReleasesThePlayerBeforeIt() throws Exception {
        ActivityController<MediQuiz> controller = quiz(0);
        answer(controller.get(), true);
        wait(1800);
        // Reads the private mediaPlayer field by reflection so the test can check each player's
        // state in the shadow player.
        Field field = MediQuiz.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer first = (MediaPlayer) field.get(controller.get());
        answer(controller.get(), false);
        wait(800);
        // Starting the second sound left the first player in the END state, which means it was
        // released, and destroying the quiz releases the second one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = (MediaPlayer) field.get(controller.get());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void aRecreatedQuizShowsNoDialogOnItsOldScreens() {
        ActivityController<MediQuiz> controller = quiz(1);
        MediQuiz first = controller.get();
        // while the countdown runs, then in the pause after a right and after a wrong answer
        controller.recreate();
        answer(controller.get(), true);
        controller.recreate();
        answer(controller.get(), false);
        controller.recreate();
        // 45 s lets every pending timer from the old screens fire, yet only the newest screen
        // shows a dialog, and the first screen's timer never left "00:40".
        wait(45000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(controller.get().getString(R.string.time_up), dialogView(R.id.tvDescription).getText().toString());
        assertEquals("00:40", text(first, R.id.tvTimer));
    }

    @Test
    public void backAsksToLeaveHoldsTheTimeUpDialogAndContinueOrLeave() {
        MediQuiz quiz = quiz(3).get();
        quiz.onBackPressed();
        assertEquals(quiz.getString(R.string.leave_quiz), dialogView(R.id.tvDescription).getText().toString());
        // The leave dialog stays up while the time runs out, so the time-up dialog waits until it
        // closes.
        wait(41000);
        assertEquals(quiz.getString(R.string.leave_quiz), dialogView(R.id.tvDescription).getText().toString());
        // On the leave dialog, the exit button closes it and continues, so the time-up dialog that
        // was held back shows now.
        dialogView(R.id.bt_exit).performClick();
        assertEquals(quiz.getString(R.string.time_up), dialogView(R.id.tvDescription).getText().toString());
        assertFalse(quiz.isFinishing());

        quiz = quiz(3).get();
        quiz.onBackPressed();
        // On the leave dialog, the replay button leaves the quiz.
        dialogView(R.id.bt_replay).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void fiftyRightAnswersWinCategoryFour() {
        MediQuiz quiz = quiz(4).get();
        // Fifty right answers, each followed by the 1800 ms step, finish category 4 at level 50
        // with a final score of 50.
        for (int i = 0; i < 50; i++) {
            answer(quiz, true);
            wait(1800);
        }
        assertEquals("- Best Score:  50", dialogView(R.id.tvDiem).getText().toString());
        assertEquals("Level 50", text(quiz, R.id.txtCau));
    }

    @Test
    public void dictionaryTermOpensItsDetails() {
        MainMedical medical = start(MainMedical.class, new Intent());
        // Tab 1 holds the dictionary, and its entry at index 1 is "Asthma".
        Intent intent = tap(medical, listOn(medical, 1), 1);
        assertEquals(DetailMedicalWord.class.getName(), intent.getComponent().getClassName());
        DetailMedicalWord detail = start(DetailMedicalWord.class, intent);
        assertEquals("Asthma", detail.getSupportActionBar().getTitle().toString());
        assertTrue(text(detail, R.id.tvFacts).contains("airways"));
        assertTrue(text(detail, R.id.tvCauses).startsWith("Causes: allergens"));
        assertTrue(text(detail, R.id.tvSymptoms).startsWith("Symptoms: wheezing"));
        assertTrue(text(detail, R.id.tvTreatment).startsWith("Treatment: avoiding triggers"));
    }
}

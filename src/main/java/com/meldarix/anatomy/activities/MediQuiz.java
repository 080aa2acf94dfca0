package com.meldarix.anatomy.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meldarix.anatomy.R;

import app.anatomy.scores.AdSettings;
import app.anatomy.ads.InterstitialAdHelper;
import app.anatomy.data.QuizDatabase;
import app.anatomy.data.QuizData;

import java.util.Random;

/**
 * Activity for implementing quiz functionality with questions, answers, timer, score tracking,
 * sound effects, and interstitial ads.
 */
public class MediQuiz extends AppCompatActivity {

    // UI components
    private TextView questionText, timerText, scoreText, bestText, levelText;
    private TextView optionAText, optionBText, optionCText, optionDText;
    private LinearLayout buttonA, buttonB, buttonC, buttonD;

    // Quiz state variables
    private int questionCount;
    private int[] questionOrder;
    private int[] answerOrder;
    private String[] answerLabels;
    private int selectedOption = 0;
    private int score = 0;
    /**
     * Starts at 0 and is raised only when an end-of-run handler stores a higher score.
     */
    private int bestScore;
    /**
     * The stored score for this category as read in onCreate.
     */
    private int savedBestScore;
    /**
     * Indexes levelQuestionCounts, test_array and the preference key; it is set from the intent in
     * onCreate.
     */
    private int quizCategory = 0;
    private int currentLevel = 0;
    private int answerClicks = 0;
    private String[] quizTitles;
    private MediaPlayer mediaPlayer;
    private InterstitialAdHelper adManager;
CountDownTimer countDownTimer;
    Dialog timerDialog;

    // Level question counts for different quiz types
    private int[] levelQuestionCounts = {100, 100, 100, 100, 50, 50, 100, 100};

    // Timer state
    boolean timedOut = false;
    // Track whether the exit dialog is currently open so timeouts while the dialog is shown
    // are ignored.
    boolean exitDialogOpen = true;

    /**
     * Plays a sound resource.
     * @param resourceId The resource ID of the sound file.
     */
    private void playSound(int resourceId) {
        // Each sound releases the player of the one before it and creates a new one.
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, resourceId);
        mediaPlayer.setVolume(60.0f, 60.0f);
        mediaPlayer.start();
    }

    /**
     * Shuffles an array of integers randomly.
     * @param array The array to shuffle.
     */
    public static void shuffle(int[] array) {
        Random random = new Random();
        // Fisher–Yates: for each i from the length down to 2, slot i-1 swaps with a random slot in
        // [0, i). Arrays of length 0 or 1 are left unchanged.
        for (int i = array.length; i > 1; i--) {
            swap(array, i - 1, random.nextInt(i));
        }
    }

    /**
     * Swaps two elements in an array.
     * @param array The array.
     * @param i Index of first element.
     * @param j Index of second element.
     */
    private static void swap(int[] array, int i, int j) {
        int temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    /**
     * Checks if the selected answer is correct and handles score updates or wrong answer dialog.
     */
    public void checkAnswer() {
        // Check if selected option matches the correct answer
        if (selectedOption == getCorrectIndex(currentLevel)) {
            // Play correct feedback
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    playCorrectFeedback();
                }
            }, 600);

            // Update score and move to next question
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Runs 1800 ms after the tap, after the 600 ms highlight, so the player sees
                    // the green option before the next question replaces it.
                    score++;
                    scoreText.setText("" + score);
                    

                    // A run ends with the win dialog after levelQuestionCounts[quizCategory]
                    // correct answers, e.g. 50 in categories 4 and 5.
                    if (currentLevel + 1 < levelQuestionCounts[quizCategory]) {
                        currentLevel++;
                        loadQuestion();
                    } else {
                        showWinDialog(MediQuiz.this);
                    }
                }
            }, 1800);
        } else {
            // Stop the timer to prevent late timeouts while the wrong-answer dialog is open
            if (countDownTimer != null) countDownTimer.cancel();
            // Play wrong feedback
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    playWrongFeedback();
                }
            }, 800);

            // Show wrong answer dialog after a delay so player sees the correct answer highlighted
            final Dialog wrongAnswerDialog = new Dialog(this);
            // The dialog is built now but shown only after 1900 ms, after the 800 ms feedback, and
            // not at all if the activity is finishing or destroyed.
            wrongAnswerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            wrongAnswerDialog.setContentView(R.layout.wrong_answer);
            wrongAnswerDialog.setCancelable(false);

            TextView newScoreText = wrongAnswerDialog.findViewById(R.id.tvDiem);
            TextView bestScoreText = wrongAnswerDialog.findViewById(R.id.tvBest);
            TextView newHighScoreText = wrongAnswerDialog.findViewById(R.id.tvNew);

            // E.g. savedBestScore 7, bestScore 0 and score 9 give previousBest 7; the dialog shows
            // 9 as best and reveals the new-high label.
            int previousBest = Math.max(savedBestScore, this.bestScore);
            int displayedBest = Math.max(score, previousBest);

            if (score > previousBest) {
                newHighScoreText.setVisibility(View.VISIBLE);
            }

            newScoreText.setText("- New Score:  " + score);
            bestScoreText.setText("- Best Score:  " + displayedBest);

            TextView exitButton = wrongAnswerDialog.findViewById(R.id.bt_exit);
            TextView retryButton = wrongAnswerDialog.findViewById(R.id.bt_replay);

            // Show the wrong-answer dialog after a delay so the user can see the correct answer highlighted
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wrongAnswerDialog != null && !isFinishing() && !isDestroyed()) wrongAnswerDialog.show();
                }
            }, 1900);

            exitButton.setOnClickListener(v -> {
                wrongAnswerDialog.cancel();
                wrongAnswerDialog.dismiss();

                SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Stores this run's score under the category key; onPause later rewrites the same
                // key with max(bestScore, savedBestScore).
                editor.putInt(AdSettings.getScoreKey(quizCategory), score);
                editor.commit();

                SharedPreferences prefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
                // Rereading the key just written sets bestScore to the current score when that is
                // higher, so the later onPause keeps a new high. E.g. bestScore 5 and score 8
                // store 8, and bestScore becomes 8.
                if (prefs != null && score > bestScore) {
                    bestScore = prefs.getInt(AdSettings.getScoreKey(quizCategory), 0);
                }

                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                if (adManager != null) adManager.showAd();
            });

            retryButton.setOnClickListener(v -> {
                wrongAnswerDialog.cancel();
                wrongAnswerDialog.dismiss();

                SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt(AdSettings.getScoreKey(quizCategory), score);
                editor.commit();

                SharedPreferences prefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
                if (prefs != null && score > bestScore) {
                    bestScore = prefs.getInt(AdSettings.getScoreKey(quizCategory), 0);
                }

                // Retry keeps the activity open: score and level reset, questions are reshuffled,
                // and loadQuestion starts a new timer.
                score = 0;
                currentLevel = 0;
                shuffleQuestions();
                loadQuestion();
            });
        }
    }

    /**
     * Resets all option buttons to default state and enables them.
     */
    public void resetButtons() {
        // Called for each new question so the options regain the default look and accept taps
        // again.
        buttonA.setBackgroundResource(R.drawable.quiz_button_selector);
        buttonB.setBackgroundResource(R.drawable.quiz_button_selector);
        buttonC.setBackgroundResource(R.drawable.quiz_button_selector);
        buttonD.setBackgroundResource(R.drawable.quiz_button_selector);
        buttonA.setEnabled(true);
        buttonB.setEnabled(true);
        buttonC.setEnabled(true);
        buttonD.setEnabled(true);
    }

    /**
     * Returns the index (0-3) of the correct answer for the current question.
     * @param level Current question level.
     * @return Index of the correct answer.
     */
    public int getCorrectIndex(int level) {
        if (QuizData.questions != null && QuizData.questions.size() != 0) {
            // Compares the stored correct answer with the text now shown on each option, so it
            // only works after loadQuestion has filled the options for this level. If two options
            // show the correct text the lowest index wins, and no match returns 0.
            return QuizData.questions.get(questionOrder[level]).correctAnswer.equals(optionAText.getText()) ? 0 :
                    QuizData.questions.get(questionOrder[level]).correctAnswer.equals(optionBText.getText()) ? 1 :
                            QuizData.questions.get(questionOrder[level]).correctAnswer.equals(optionCText.getText()) ? 2 :
                                    QuizData.questions.get(questionOrder[level]).correctAnswer.equals(optionDText.getText()) ? 3 : 0;
        } else {
            // With no questions loaded the correct index is 0, so option A is treated as right.
            return 0;
        }
    }

    /**
     * Loads the current question and options into the UI.
     */
    @SuppressLint("SetTextI18n")
    public void loadQuestion() {
        // Starts a new 41 s countdown for every question, including the first one after a retry.
        startTimer();
        // Must come before answerLabels is filled below, because it replaces that array.
        shuffleAnswers();
        answerClicks = 0;
        resetButtons();

        // Picks which best to show. E.g. saved 10, bestScore 0 and score 4 show 10; once the score
        // reaches 11 the second branch shows the live score.
        if (savedBestScore > 0 && score <= savedBestScore && savedBestScore > bestScore) {
            bestText.setText("" + savedBestScore);
        } else if (score > bestScore) {
            bestText.setText("" + score);
        } else {
            bestText.setText("" + bestScore);
        }

        levelText.setText(getResources().getString(R.string.level) + " " + (currentLevel + 1));
        scoreText.setText("" + score);

        // Load options (correct answer first, then incorrect ones)
        String correctAnswer = QuizData.questions.get(questionOrder[currentLevel]).correctAnswer;
        String incorrectAnswer1 = QuizData.questions.get(questionOrder[currentLevel]).wrongAnswer1;
        String incorrectAnswer2 = QuizData.questions.get(questionOrder[currentLevel]).wrongAnswer2;
        String incorrectAnswer3 = QuizData.questions.get(questionOrder[currentLevel]).wrongAnswer3;

        // Index 0 holds the correct answer; shuffleAnswers decides which button shows it.
        answerLabels[0] = correctAnswer;
        answerLabels[1] = incorrectAnswer1;
        answerLabels[2] = incorrectAnswer2;
        answerLabels[3] = incorrectAnswer3;

        optionAText.setText(answerLabels[answerOrder[0]]);
        optionBText.setText(answerLabels[answerOrder[1]]);
        optionCText.setText(answerLabels[answerOrder[2]]);
        optionDText.setText(answerLabels[answerOrder[3]]);
        questionText.setText(QuizData.questions.get(questionOrder[currentLevel]).text);
    }

    /**
     * Shuffles the order of answers to randomize display.
     */
    public void shuffleAnswers() {
        // answerOrder becomes a permutation of 0..3. Position k (A to D) shows
        // answerLabels[answerOrder[k]], and label 0 is always the correct answer, so {2,0,3,1}
        // puts it on B.
        answerOrder = new int[4];
        for (int i = 0; i < 4; i++) {
            answerOrder[i] = i;
        }
        shuffle(answerOrder);
        // A fresh label array is allocated here, so this must run before loadQuestion fills
        // answerLabels.
        answerLabels = new String[4];
    }

    /**
     * Shuffles the order of questions for the current quiz.
     */
    public void shuffleQuestions() {
        // Relies on questionCount being set from QuizData.questions in onCreate; each run walks
        // the questions in a new random order without repeats.
        questionOrder = new int[questionCount];
        for (int i = 0; i < questionCount; i++) {
            questionOrder[i] = i;
        }
        shuffle(questionOrder);
    }

    /**
     * Handles click for option A.
     * @param view The clicked view.
     */
    public void btA(View view) {
        // Ignore clicks if already timed out. This prevents repeated answering after timeout.
        if (timedOut && !exitDialogOpen) return;
        // Disabling all four options before checking stops a second tap from answering the same
        // question again while the delayed handlers are pending.
        buttonA.setEnabled(false);
        buttonB.setEnabled(false);
        buttonC.setEnabled(false);
        buttonD.setEnabled(false);
        selectedOption = 0;
        checkAnswer();
        // On a wrong answer checkAnswer has already cancelled the timer; on a right one this stops
        // the countdown during the 1800 ms wait before the next question.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Handles click for option B.
     * @param view The clicked view.
     */
    public void btB(View view) {
        // Ignore clicks if already timed out. This prevents repeated answering after timeout.
        if (timedOut && !exitDialogOpen) return;
        buttonA.setEnabled(false);
        buttonB.setEnabled(false);
        buttonC.setEnabled(false);
        buttonD.setEnabled(false);
        selectedOption = 1;
        checkAnswer();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Handles click for option C.
     * @param view The clicked view.
     */
    public void btC(View view) {
        // Ignore clicks if already timed out. This prevents repeated answering after timeout.
        if (timedOut && !exitDialogOpen) return;
        buttonA.setEnabled(false);
        buttonB.setEnabled(false);
        buttonC.setEnabled(false);
        buttonD.setEnabled(false);
        selectedOption = 2;
        checkAnswer();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Handles click for option D.
     * @param view The clicked view.
     */
    public void btD(View view) {
        // Ignore clicks if already timed out. This prevents repeated answering after timeout.
        if (timedOut && !exitDialogOpen) return;
        buttonA.setEnabled(false);
        buttonB.setEnabled(false);
        buttonC.setEnabled(false);
        buttonD.setEnabled(false);
        selectedOption = 3;
        checkAnswer();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Starts the countdown timer for the current question.
     */
    public void startTimer() {
        // 41 s with 1 s ticks: millisUntilFinished just under 41000 gives 40, so the display
        // starts near "00:40". Seconds are not zero-padded, so 9500 ms shows "00:9".
        countDownTimer = new CountDownTimer(41000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Every tick clears the timeout flag, so a fresh question's timer lifts the click
                // guard once its first tick arrives.
                timedOut = false;
                if (timerText != null) {
                    timerText.setText("00:" + millisUntilFinished / 1000);
                }
            }

            public void onFinish() {
                // Show zero on the timer
                if (timerText != null) timerText.setText("0");
                timedOut = true;
                // Only show the time-up dialog if the exit dialog is not currently open
                if (!exitDialogOpen) showTimeUpDialog(MediQuiz.this);
            }
        };
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    /**
     * Displays visual and auditory feedback for a correct answer.
     */
    public void playCorrectFeedback() {
        // Highlights the option whose shown text matches the correct answer.
        int correctIndex = getCorrectIndex(currentLevel);
        switch (correctIndex) {
            case 0:
                buttonA.setBackgroundResource(R.drawable.correct_answer_state);
                break;
            case 1:
                buttonB.setBackgroundResource(R.drawable.correct_answer_state);
                break;
            case 2:
                buttonC.setBackgroundResource(R.drawable.correct_answer_state);
                break;
            case 3:
                buttonD.setBackgroundResource(R.drawable.correct_answer_state);
                break;
        }
        playSound(R.raw.correct);
    }

    /**
     * Shows a time-up dialog with score and options to retry or exit.
     * @param context The activity context.
     */
    public void showTimeUpDialog(Context context) {

        timerDialog = new Dialog(context);
        timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timerDialog.setContentView(R.layout.timer_dialog);
        timerDialog.setCancelable(false);

        TextView newScoreText = timerDialog.findViewById(R.id.tvDiem);
        TextView bestScoreText = timerDialog.findViewById(R.id.tvBest);
        TextView newHighScoreText = timerDialog.findViewById(R.id.tvNew);

        int previousBest = Math.max(savedBestScore, this.bestScore);
        int displayedBest = Math.max(score, previousBest);

        if (score > previousBest) {
            newHighScoreText.setVisibility(View.VISIBLE);
        }

        newScoreText.setText("- New Score:  " + score);
        bestScoreText.setText("- Best Score:  " + displayedBest);

        TextView exitButton = timerDialog.findViewById(R.id.bt_exit);
        TextView retryButton = timerDialog.findViewById(R.id.bt_replay);

        exitButton.setOnClickListener(v -> {
            if (countDownTimer != null) countDownTimer.cancel();

            timerDialog.cancel();
            timerDialog.dismiss();

            SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(AdSettings.getScoreKey(quizCategory), score);
            editor.commit();

            SharedPreferences prefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
            if (prefs != null && score > bestScore) {
                bestScore = prefs.getInt(AdSettings.getScoreKey(quizCategory), 0);
            }

            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            // After a timeout the ad is shown only when the level index is even. Timing out on
            // level 3 (index 2) shows it; on level 2 it does not.
            if (currentLevel % 2 == 0) {
                if (adManager != null) adManager.showAd();
            }
        });

        retryButton.setOnClickListener(v -> {
            timerDialog.cancel();
            timerDialog.dismiss();

            SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(AdSettings.getScoreKey(quizCategory), score);
            editor.commit();

            SharedPreferences prefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
            if (prefs != null && score > bestScore) {
                bestScore = prefs.getInt(AdSettings.getScoreKey(quizCategory), 0);
            }

            score = 0;
            currentLevel = 0;
            shuffleQuestions();
            loadQuestion();
        });

        if (timerDialog != null && !isFinishing() && !isDestroyed()) {
            timerDialog.show();
        }
    }

    /**
     * Shows a win dialog with score and options to retry or exit.
     * @param context The activity context.
     */
    public void showWinDialog(Context context) {
        final Dialog winDialog = new Dialog(context);
        winDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        winDialog.setContentView(R.layout.win_dialog);
        winDialog.setCancelable(false);

        TextView scoreText = winDialog.findViewById(R.id.tvDiem);
        // The win dialog labels the final score as the best score.
        scoreText.setText("- Best Score:  " + score);

        TextView exitButton = winDialog.findViewById(R.id.bt_exit);
        TextView retryButton = winDialog.findViewById(R.id.bt_replay);

        exitButton.setOnClickListener(v -> {
            if (countDownTimer != null) countDownTimer.cancel();

            if (winDialog != null) {
                winDialog.cancel();
                winDialog.dismiss();
            }

            SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(AdSettings.getScoreKey(quizCategory), score);
            editor.commit();

            SharedPreferences prefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
            if (prefs != null && score > bestScore) {
                bestScore = prefs.getInt(AdSettings.getScoreKey(quizCategory), 0);
            }

            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        });

        retryButton.setOnClickListener(v -> {
            if (winDialog != null) {
                winDialog.cancel();
                winDialog.dismiss();
            }

            SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(AdSettings.getScoreKey(quizCategory), score);
            editor.commit();

            SharedPreferences prefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
            if (prefs != null && score > bestScore) {
                bestScore = prefs.getInt(AdSettings.getScoreKey(quizCategory), 0);
            }

            score = 0;
            currentLevel = 0;
            shuffleQuestions();
            loadQuestion();
        });

        if (!isFinishing() && !isDestroyed()) {
            winDialog.show();
        }
    }

    /**
     * Displays visual and auditory feedback for a wrong answer.
     */
    public void playWrongFeedback() {
        int correctIndex = getCorrectIndex(currentLevel);
        // Marks the chosen option red and the correct one green; the equal branches mark a right
        // choice green instead.
        switch (selectedOption) {
            case 0:
                if (selectedOption == correctIndex) {
                    buttonA.setBackgroundResource(R.drawable.correct_answer_state);
                } else {
                    buttonA.setBackgroundResource(R.drawable.wrong_answer_state);
                    if (correctIndex == 1) buttonB.setBackgroundResource(R.drawable.correct_answer_state);
                    if (correctIndex == 2) buttonC.setBackgroundResource(R.drawable.correct_answer_state);
                    if (correctIndex == 3) buttonD.setBackgroundResource(R.drawable.correct_answer_state);
                }
                break;
            case 1:
                if (selectedOption == correctIndex) {
                    buttonB.setBackgroundResource(R.drawable.correct_answer_state);
                } else {
                    buttonB.setBackgroundResource(R.drawable.wrong_answer_state);
                    if (correctIndex == 0) buttonA.setBackgroundResource(R.drawable.correct_answer_state);
                    if (correctIndex == 2) buttonC.setBackgroundResource(R.drawable.correct_answer_state);
                    if (correctIndex == 3) buttonD.setBackgroundResource(R.drawable.correct_answer_state);
                }
                break;
            case 2:
                if (selectedOption == correctIndex) {
                    buttonC.setBackgroundResource(R.drawable.correct_answer_state);
                } else {
                    buttonC.setBackgroundResource(R.drawable.wrong_answer_state);
                    if (correctIndex == 0) buttonA.setBackgroundResource(R.drawable.correct_answer_state);
                    if (correctIndex == 1) buttonB.setBackgroundResource(R.drawable.correct_answer_state);
                    if (correctIndex == 3) buttonD.setBackgroundResource(R.drawable.correct_answer_state);
                }
                break;
            case 3:
                if (selectedOption == correctIndex) {
                    buttonD.setBackgroundResource(R.drawable.correct_answer_state);
                } else {
                    buttonD.setBackgroundResource(R.drawable.wrong_answer_state);
                    if (correctIndex == 0) buttonA.setBackgroundResource(R.drawable.correct_answer_state);
                    if (correctIndex == 1) buttonB.setBackgroundResource(R.drawable.correct_answer_state);
                    if (correctIndex == 2) buttonC.setBackgroundResource(R.drawable.correct_answer_state);
                }
                break;
        }
        playSound(R.raw.wrong);
    }

    /**
     * Handles the back button press, showing an exit dialog to save progress.
     */
    @Override
    public void onBackPressed() {
        // User opened the exit dialog; pause timer handling until dialog closes.
        exitDialogOpen = true;
        // The countdown keeps running while this dialog is up; only its time-up dialog is held
        // back.
        final Dialog exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_test_dialog);
        exitDialog.setCancelable(false);

        TextView newScoreText = exitDialog.findViewById(R.id.tvDiem);
        TextView bestScoreText = exitDialog.findViewById(R.id.tvBest);
        TextView newHighScoreText = exitDialog.findViewById(R.id.tvNew);

        int previousBest = Math.max(savedBestScore, this.bestScore);
        int displayedBest = Math.max(score, previousBest);

        if (score > previousBest) {
            newHighScoreText.setVisibility(View.VISIBLE);
        }

        newScoreText.setText("- New Score:  " + score);
        bestScoreText.setText("- Best Score:  " + displayedBest);

        // In this layout bt_exit is wired to continue the quiz and bt_replay to leave it.
        TextView continueButton = exitDialog.findViewById(R.id.bt_exit);
        TextView exitButton = exitDialog.findViewById(R.id.bt_replay);

        continueButton.setOnClickListener(v -> {
            if (exitDialog != null) {
                exitDialog.cancel();
                exitDialog.dismiss();
            }
            // User chose to continue the quiz: resume timer handling.
            exitDialogOpen = false;
            // If the timer had already finished while the dialog was open, show the time-up dialog now.
            if (timedOut) {
                showTimeUpDialog(MediQuiz.this);
            }
        });

        exitButton.setOnClickListener(v -> {
            if (countDownTimer != null) countDownTimer.cancel();
            // User chose to exit the quiz
            exitDialogOpen = false;
            if (exitDialog != null) {
                exitDialog.cancel();
                exitDialog.dismiss();
            }

            SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt(AdSettings.getScoreKey(quizCategory), score);
            editor.commit();

            SharedPreferences prefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
            if (prefs != null && score > bestScore) {
                bestScore = prefs.getInt(AdSettings.getScoreKey(quizCategory), 0);
            }

            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            if (adManager != null) adManager.showAd();
        });

        if (!isFinishing()) {
            exitDialog.show();
        }
    }

    /**
     * Initializes the activity, sets up UI components and loads the quiz.
     * @param savedInstanceState Saved instance state bundle.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_activity);

        // Use the custom toolbar as the action bar

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Initialize UI components

        questionText = findViewById(R.id.tvcauhoi);
        timerText = findViewById(R.id.tvTimer);
        scoreText = findViewById(R.id.txtDiem);
        bestText = findViewById(R.id.txtBest);
        levelText = findViewById(R.id.txtCau);
        optionAText = findViewById(R.id.tvA);
        optionBText = findViewById(R.id.tvB);
        optionCText = findViewById(R.id.tvC);
        optionDText = findViewById(R.id.tvD);
        buttonA = findViewById(R.id.btA);
        buttonB = findViewById(R.id.btB);
        buttonC = findViewById(R.id.btC);
        buttonD = findViewById(R.id.btD);

        quizTitles = getResources().getStringArray(R.array.test_array);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras or a missing key leave category 0. The category indexes
            // levelQuestionCounts and test_array and picks the switch case below, which handles
            // only 0 to 7.
            quizCategory = extras.getInt("id_position_quiz", 0);
        }

        // Load questions from database based on quiz category
        QuizDatabase dbHelper = new QuizDatabase(this);
        // The database is created if needed before it is opened and read.
        dbHelper.createDatabase();
        dbHelper.openDatabase();
        switch (quizCategory) {
            case 0:
                // QuizData.questions is static, so the loaded list replaces any list left from an
                // earlier quiz.
                QuizData.questions = dbHelper.getQuiz0Questions();
                break;
            case 1:
                QuizData.questions = dbHelper.getQuiz1Questions();
                break;
            case 2:
                QuizData.questions = dbHelper.getQuiz2Questions();
                break;
            case 3:
                QuizData.questions = dbHelper.getQuiz3Questions();
                break;
            case 4:
                QuizData.questions = dbHelper.getQuiz4Questions();
                break;
            case 5:
                QuizData.questions = dbHelper.getQuiz5Questions();
                break;
            case 6:
                QuizData.questions = dbHelper.getQuiz6Questions();
                break;
            case 7:
                QuizData.questions = dbHelper.getQuiz7Questions();
                break;
        }
        dbHelper.close();

        getSupportActionBar().setTitle(quizTitles[quizCategory]);
        adManager = new InterstitialAdHelper(this);
        // score is 0 here; the stored value read below replaces it when preferences are available.
        savedBestScore = score;

        SharedPreferences prefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
        if (prefs != null) {
            savedBestScore = prefs.getInt(AdSettings.getScoreKey(quizCategory), 0);
        }
        bestText.setText("" + savedBestScore);

        // Must precede shuffleQuestions, which sizes questionOrder from this count.
        questionCount = QuizData.questions.size();
        shuffleQuestions();
        loadQuestion();
    }

    /**
     * Handles options menu item selection.
     * @param item The selected menu item.
     * @return True if item handled, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through the same exit dialog as the back button.
                onBackPressed();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the best score to preferences when activity pauses.
     */
    @Override
    protected void onPause() {
        SharedPreferences sharedPrefs = getSharedPreferences("MyPrefsFileQuiz", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // This runs as the activity finishes after an exit button. It overwrites the score those
        // handlers just stored with the larger of bestScore and savedBestScore, which is why the
        // handlers raise bestScore before calling finish().
        if (bestScore > savedBestScore) {
            editor.putInt(AdSettings.getScoreKey(quizCategory), bestScore);
        } else {
            editor.putInt(AdSettings.getScoreKey(quizCategory), savedBestScore);
        }

        editor.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The exit-dialog flag starts true and is cleared only here. A timer that finishes before
        // the activity first resumes therefore records the timeout without opening the time-up
        // dialog.
        exitDialogOpen = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A timer or player left running would outlive this window, e.g. when a rotation
        // recreates the activity.
        if (countDownTimer != null) countDownTimer.cancel();
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }
}

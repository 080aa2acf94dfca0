/*
 * Loads the quiz questions of one category from a second bundled database, using ContentLoader's
 * copy-once and read-only open helpers. createDatabase must run before openDatabase on a fresh
 * install, and openDatabase must run before any question getter or close, since they use the
 * database field it sets. Each getter fixes one category number and returns a new list.
 */
package app.anatomy.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.anatomy.core.data.ContentLoader;

/**
 * Reads the questions of the prebuilt quiz database that ships in the assets, one category
 * (0 to 7) at a time.
 */
public class QuizDatabase {
    private static final String DATABASE_NAME = "quiz.db";
    private final Context context;
    private SQLiteDatabase database;

    public QuizDatabase(Context context) {
        this.context = context;
    }

    public void createDatabase() {
        ContentLoader.copyDatabase(context, DATABASE_NAME);
    }

    public void openDatabase() {
        database = ContentLoader.openDatabase(context, DATABASE_NAME);
    }

    private ArrayList<QuizData> getQuestions(int category) {
        ArrayList<QuizData> questions = new ArrayList<>();
        // The category is bound as a string argument; the five selected columns fill the QuizData
        // constructor in that order, and _id order keeps the questions in their stored order.
        try (Cursor cursor = database.rawQuery("SELECT text, correct_answer, wrong_answer1, wrong_answer2, wrong_answer3"
                + " FROM questions WHERE category = ? ORDER BY _id", new String[]{String.valueOf(category)})) {
            while (cursor.moveToNext()) {
                questions.add(new QuizData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        // A category with no rows gives an empty list, never null.
        return questions;
    }

    public ArrayList<QuizData> getQuiz0Questions() {
        return getQuestions(0);
    }

    public ArrayList<QuizData> getQuiz1Questions() {
        return getQuestions(1);
    }

    public ArrayList<QuizData> getQuiz2Questions() {
        return getQuestions(2);
    }

    public ArrayList<QuizData> getQuiz3Questions() {
        return getQuestions(3);
    }

    public ArrayList<QuizData> getQuiz4Questions() {
        return getQuestions(4);
    }

    public ArrayList<QuizData> getQuiz5Questions() {
        return getQuestions(5);
    }

    public ArrayList<QuizData> getQuiz6Questions() {
        return getQuestions(6);
    }

    public ArrayList<QuizData> getQuiz7Questions() {
        return getQuestions(7);
    }

    public void close() {
        database.close();
    }
}

package app.anatomy.data;

import java.util.ArrayList;

/**
 * One quiz question with its right answer and three wrong ones.
 */
public class QuizData {
    /**
     * The questions of the category being played; MediQuiz replaces the list for each quiz.
     */
    public static ArrayList<QuizData> questions;

    public String text;
    public String correctAnswer;
    public String wrongAnswer1;
    public String wrongAnswer2;
    public String wrongAnswer3;

    public QuizData(String text, String correctAnswer, String wrongAnswer1, String wrongAnswer2, String wrongAnswer3) {
        this.text = text;
        this.correctAnswer = correctAnswer;
        this.wrongAnswer1 = wrongAnswer1;
        this.wrongAnswer2 = wrongAnswer2;
        this.wrongAnswer3 = wrongAnswer3;
    }
}

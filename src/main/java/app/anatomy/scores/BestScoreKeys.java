/*
 * Holds eight fixed key strings in one public static array, indexed 0 to 7.
 */
package app.anatomy.scores;

public class BestScoreKeys {
    public static String[] bestScoreKeys={"bestscore_01","bestscore_02","bestscore_03","bestscore_04",
            "bestscore_05","bestscore_06","bestscore_07","bestscore_08"};
}

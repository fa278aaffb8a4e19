/*
 * Sorts job JSON objects in descending order of one field picked by sortKey: 1 compares created_at
 * text, 2 uses ats_rating, 3 uses ats_score_total, and any other value uses match_score.
 */
package app.ui;

import java.util.Comparator;

import org.json.JSONObject;

public final class JobComparator implements Comparator {
    public final int sortKey;

    public JobComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object firstObject, Object secondObject) {
        JSONObject first = (JSONObject) firstObject;
        JSONObject second = (JSONObject) secondObject;
        int key = this.sortKey;
        if (key == 1) {
            return second.optString("created_at", "").compareTo(first.optString("created_at", ""));
        }
        // Missing numbers count as 0. With second at 80 and first at 65, the result is 15, which
        // places first later.
        return second.optInt(key == 2 ? "ats_rating" : key == 3 ? "ats_score_total" : "match_score", 0) - first.optInt(key == 2 ? "ats_rating" : key == 3 ? "ats_score_total" : "match_score", 0);
    }
}

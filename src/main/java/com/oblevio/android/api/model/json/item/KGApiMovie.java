/*
 * Represents a movie's detail with genres, credits, awards and a trailer, and formats them as a
 * block of paragraph tags for display. Each paragraph is labelled from an app string resource. The
 * join uses Apache Commons Lang's StringUtils, not the app's own StringUtils used elsewhere.
 */
package com.oblevio.android.api.model.json.item;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.oblevio.android.R;
import com.oblevio.android.api.model.json.common.KGApiMovieGenre;
import com.oblevio.android.oblevio.ObleVioApp;

import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class KGApiMovie extends KGApiDetailedItem {

    @Key
    private ArrayList<KGApiMovieGenre> genres;
    @Key
    private String director;
    @Key
    private String writer;
    @Key("stars")
    private String starring;
    @Key
    private String awards;
    @Key
    private String trailer;

    public String getTrailer() {
        return trailer;
    }

    @Override
    public String getCtype() {
        return "movie";
    }

    @Override
    @NonNull
    public String formatText(TimeZone tz) {
        StringBuilder sb = new StringBuilder("");
        // A null country, or one equal to ? in any case, drops the country. Example: country
        // Italy, year 1999 and running time 95 give a paragraph with Italy, 1999, 95 and the
        // minutes string.
        if (getCountry() == null || getCountry().equalsIgnoreCase("?")) {
            sb.append(String.format("<p>%d, %d %s</p>", getYear(), getRunningTime(), ObleVioApp.getContext().getString(R.string.common_min)));
        } else {
            sb.append(String.format("<p>%s, %d, %d %s</p>", getCountry(), getYear(), getRunningTime(), ObleVioApp.getContext().getString(R.string.common_min)));
        }
        sb.append("\n");
        // Genre titles are joined with commas after the genre label; an empty or missing list
        // writes no paragraph.
        if (genres != null && genres.size() > 0) {
            ArrayList<String> genreStrings = new ArrayList<>();
            for (KGApiMovieGenre g : genres) {
                genreStrings.add(g.getTitle());
            }
            sb.append("<p>");
            sb.append(String.format("%s: ", ObleVioApp.getContext().getString(R.string.movie_genre)));
            sb.append(StringUtils.join(genreStrings.toArray(), ", "));
            sb.append("</p>\n");
        }
        // Director, stars and awards each get a labelled paragraph only when they are not null or
        // empty.
        if (!TextUtils.isEmpty(director)) {
            sb.append("<p>");
            sb.append(String.format("%s: %s", ObleVioApp.getContext().getString(R.string.movie_director), director));
            sb.append("</p>\n");
        }
        if (!TextUtils.isEmpty(starring)) {
            sb.append("<p>");
            sb.append(String.format("%s: %s", ObleVioApp.getContext().getString(R.string.movie_starrings), starring));
            sb.append("</p>\n");
        }
        if (!TextUtils.isEmpty(awards)) {
            sb.append("<p>");
            sb.append(String.format("%s: %s", ObleVioApp.getContext().getString(R.string.movie_awards), awards));
            sb.append("</p>\n");
        }
        // Trim removes the final newline, so the block ends with a closing tag.
        return sb.toString().trim();
    }
}

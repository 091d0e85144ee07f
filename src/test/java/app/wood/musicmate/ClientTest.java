/*
 * Calls the YouTube helper library directly, without any activity, and checks what it returns.
 * Search, chart and related replies are parsed into YoutubeObject ids, titles, artwork, durations
 * and view counts. Error replies, text that is not JSON and a server that does not answer give
 * null or an empty list, not an exception.
 */
package app.wood.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeApiNetUtils;
import com.galvilix.youtubeapi.utils.YoutubeDownloadUtils;
import com.galvilix.youtubeapi.utils.YoutubeJsonParsingUtils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class ClientTest extends TestSupport {

    private static final String KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Feeds a literal JSON string to the list parser as a stream, so parsing can be checked
     * without any request.
     */
    private static ArrayList<YoutubeObject> parse(String json) {
        return YoutubeJsonParsingUtils.parsingListTrackObjects(new ByteArrayInputStream(json.getBytes()));
    }

    @Test
    public void searchAndVideosRepliesParseAsTheStandInFiltersOrdersAndCuts() {
        // Asking for 2 gives exactly two ids, in the order of the reply.
        ArrayList<YoutubeObject> rock = YoutubeApiNetUtils.getListTrackObjectsByQuery("rock", KEY, 2, null);
        assertEquals(List.of("P6hA2uR-bXs", "F4uJ8aQ_xR3"), ids(rock));
        YoutubeObject first = rock.get(0);
        assertEquals("Garage Talk - Ranking Rock Guitar Tones", first.getTitle());
        assertEquals("Two friends argue about the best rock guitar tones ever.", first.getDescription());
        assertEquals("https://i.ytimg.com/vi/P6hA2uR-bXs/hqdefault.jpg", first.getArtwork());
        // Duration and view count come from a second, per-video request, not from the search
        // reply.
        YoutubeApiNetUtils.setDurationVideo(first, KEY);
        // Duration is in milliseconds: 18 min 47 s is (18*60+47)*1000 = 1127000.
        assertEquals((18 * 60 + 47) * 1000, first.getDuration());
        assertEquals(73551902, first.getViewCount());

        ArrayList<YoutubeObject> chart = YoutubeApiNetUtils.getExploreDatas(KEY, "US", 3);
        assertEquals(List.of("g6Hs3Vb9Mk8", "Qm7vLr2XpA1", "bT9_kW4nZe0"), ids(chart));
        assertEquals(57904116, chart.get(0).getViewCount());
        // 191000 ms is 3 min 11 s.
        assertEquals(191000, chart.get(0).getDuration());

        ArrayList<YoutubeObject> related = YoutubeApiNetUtils.getListRelatedTrackObjects("k5Bn9Yd-UfT", KEY, 5, null);
        // Five are asked for, but only one related id comes back.
        assertEquals(List.of("L7cV1pS_hJe"), ids(related));
        // 3723000 ms is 1 h 2 min 3 s.
        assertEquals(3723000, related.get(0).getDuration());
    }

    @Test
    public void errorRepliesAndNoServerGiveNullOrEmptyNeverACrash() {
        // An empty key gives null rather than an empty list.
        assertNull(YoutubeApiNetUtils.getExploreDatas("", "US", 5));
        // A download from an address where no server answers returns null instead of throwing.
        assertNull(YoutubeDownloadUtils.download("http://127.0.0.1:9/youtube/v3/videos?key=k"));
        // An error object and non-JSON text both parse to null, while an empty items array gives
        // an empty list, so callers must handle both results.
        assertNull(parse("{\"error\":{\"code\":403}}"));
        assertNull(parse("not json"));
        assertTrue(parse("{\"items\":[]}").isEmpty());
        YoutubeObject track = track("x");
        // With an empty key no details are fetched, so the duration is still 0 after the parse
        // below.
        YoutubeApiNetUtils.setDurationVideo(track, "");
        // A reply that has statistics but no content details still sets the view count, here 7,
        // and leaves the duration at 0.
        YoutubeJsonParsingUtils.parseContentDetails("{\"items\":[{\"statistics\":{\"viewCount\":\"7\"}}]}", track);
        assertEquals(0, track.getDuration());
        assertEquals(7, track.getViewCount());
    }
}

package nat.geo.play2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nat.geo.play2.interfaces.SearchLoaderInterface;
import nat.geo.play2.interfaces.ShowDetailsLoaderInterface;
import nat.geo.play2.loader.SearchLoader;
import nat.geo.play2.loader.ShowDetailsLoader;
import nat.geo.play2.model.Search;
import nat.geo.play2.model.ShowDetails;

/** The loaders against the server stand-in: an unknown id and a search that matches nothing. */
public class ServerAnswersTest extends AppTestBase {

    private final Object[] answer = new Object[1];

    @Test
    public void anUnknownShowFailsAndASearchThatMatchesNothingIsEmpty() {
        driver.launch(AppDriver.launcher());
        reach(AboutBaseActivity.class);

        ShowDetailsLoader.start(999999, new ShowDetailsLoaderInterface() {
            @Override
            public void onShowDetailsLoaded(ShowDetails showDetails) {
                answer[0] = showDetails;
            }

            @Override
            public void onShowDetailsFailed(String error) {
                answer[0] = error;
            }
        });
        driver.settleUntil(() -> answer[0] != null, 5000);
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof String);

        answer[0] = null;
        SearchLoader.start("zzzz", new SearchLoaderInterface() {
            @Override
            public void onSearchLoaded(Search search) {
                answer[0] = search;
            }

            @Override
            public void onSearchFailed(String error) {
                answer[0] = error;
            }
        });
        driver.settleUntil(() -> answer[0] != null, 5000);
        Search search = (Search) answer[0];
        assertNotNull(search);
        assertEquals(0, search.shows.size() + search.episodes.size() + search.specials.size());
    }
}

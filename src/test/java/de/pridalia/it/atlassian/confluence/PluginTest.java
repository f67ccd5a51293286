/*
 * Drives the plugin end to end over HTTP against the Host: the category, general config and
 * caching admin pages, the category REST calls, the launch and team-label pages, and the install
 * listener. The admin pages answer an anonymous GET with 302, so most tests log in first. The
 * settings tests post a value, check the redirect's Location without following it, and read the
 * settings page back. Some assertions look past HTTP into the host's ActiveObjects and
 * BandanaManager services to check what was stored. The install test wires its own listener, store
 * and publisher, apart from the host.
 */
package de.pridalia.it.atlassian.confluence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.event.api.EventPublisher;

import de.pridalia.it.atlassian.confluence.dao.CatConfigBean;
import de.pridalia.it.atlassian.confluence.dao.CatConfigStore;
import de.pridalia.it.atlassian.confluence.entities.CatConfig;
import de.pridalia.it.atlassian.confluence.entities.Category;
import de.pridalia.it.atlassian.confluence.launch.model.GeneralConfig;
import de.pridalia.it.atlassian.confluence.listener.CatListener;

import java.io.IOException;
import java.util.Set;

import org.junit.Test;

public class PluginTest extends HostTestCase {

    /**
     * Fails with the body as the message unless the GET gives 200, so a wrong page shows its HTML
     * in the report.
     */
    private String page(String path) throws IOException {
        Response response = request("GET", path, null);
        assertEquals(response.body, 200, response.status);
        return response.body;
    }

    /**
     * Logs in as admin again on each call and posts value to /launch/<action>.action. It expects a
     * redirect back to the general config page, then expects that page's cell with the given id to
     * read shown. For example, setpersonalspaces with exclude must show Leave out personal spaces
     * in excludePersonalSpaces.
     */
    private void assertSettingSticks(String action, String value, String id, String shown) throws IOException {
        logIn("admin");
        Response response = request("POST", "/launch/" + action + ".action", "value=" + value);
        assertTrue(response.location.endsWith("/plugins/servlet/launch/generalconfig"));
        assertTrue(page("/plugins/servlet/launch/generalconfig").contains("<td id=\"" + id + "\">" + shown + "</td>"));
    }

    @Test
    public void theCategoriesPageSendsAnonymousVisitorsToLogInAndShowsAdminsTheEditor() throws IOException {
        Response anonymous = request("GET", "/plugins/servlet/launch/categories", null);
        assertEquals(302, anonymous.status);
        // The login redirect carries the requested path, percent-encoded, in os_destination.
        assertTrue(anonymous.location.endsWith("/login.action?os_destination=%2Fplugins%2Fservlet%2Flaunch%2Fcategories"));
        logIn("ann");
        // A logged-in user who is not an administrator gets the refusal text instead of the
        // editor.
        assertTrue(page("/plugins/servlet/launch/categories").contains("Only Confluence administrators"));
        logIn("admin");
        String editor = page("/plugins/servlet/launch/categories");
        assertTrue(editor.contains("<table id=\"categories\">"));
        assertTrue(editor.contains("\"/rest/categorise/1.0/categories\""));
    }

    @Test
    public void theGeneralConfigPageShowsTheDefaultSettings() throws IOException {
        assertEquals(302, request("GET", "/plugins/servlet/launch/generalconfig", null).status);
        logIn("admin");
        String settings = page("/plugins/servlet/launch/generalconfig");
        assertTrue(settings.contains("<td id=\"excludePersonalSpaces\">Show personal spaces</td>"));
        assertTrue(settings.contains("<td id=\"hideUnclassifiedSpaces\">Show the spaces in no category</td>"));
    }

    @Test
    public void personalSpacesCanBeLeftOut() throws IOException {
        assertSettingSticks("setpersonalspaces", "exclude", "excludePersonalSpaces", "Leave out personal spaces");
        // Besides the page text, the flag is checked in the global CatConfig held by the host's
        // ActiveObjects, so the stored value is proven too.
        assertTrue(CatConfigStore.getGlobalCatConfig(host.service(ActiveObjects.class)).isExcludePersonalSpaces());
        // Posting include sets the flag back, showing the setting can be undone.
        assertSettingSticks("setpersonalspaces", "include", "excludePersonalSpaces", "Show personal spaces");
    }

    @Test
    public void personalSpacesCanBeListedAsTheirOwnGroup() throws IOException {
        assertSettingSticks("setpersonalspacescategory", "add", "addCategoryForPersonalSpaces", "List personal spaces as their own group");
    }

    @Test
    public void unclassifiedSpacesCanBeHidden() throws IOException {
        assertSettingSticks("setunclassifiedspaces", "hide", "hideUnclassifiedSpaces", "Hide the spaces in no category");
    }

    @Test
    public void theCachingPageTurnsTheCacheOffAndOnFillingTheUsersCache() throws IOException {
        assertEquals(302, request("GET", "/plugins/servlet/launch/caching", null).status);
        logIn("admin");
        assertTrue(page("/plugins/servlet/launch/caching").contains("The launch page cache is on."));
        // The action field carries the new state as the text false or true.
        request("POST", "/launch/enabledisablelaunchcache.action", "action=false");
        assertTrue(page("/plugins/servlet/launch/caching").contains("The launch page cache is off."));
        Response response = request("POST", "/launch/enabledisablelaunchcache.action", "action=true");
        // Only the second post's redirect is checked; it leads back to the caching page.
        assertTrue(response.location.endsWith("/plugins/servlet/launch/caching"));
        assertTrue(page("/plugins/servlet/launch/caching").contains("The launch page cache is on."));
        // Turning the cache on as admin leaves two Bandana entries: admin in the set stored under
        // usersUpdateLaunchCache, and a results value under a context ending in the user name.
        BandanaManager bandana = host.service(BandanaManager.class);
        assertTrue(((Set<?>) bandana.getValue(new ConfluenceBandanaContext("pridalia.categorise.spaces.cache.users.update"), "usersUpdateLaunchCache")).contains("admin"));
        assertTrue(bandana.getValue(new ConfluenceBandanaContext("pridalia.categorise.spaces.cache.results.admin"), "results") != null);
    }

    @Test
    public void updatingTheCacheShowsTheSpacesGroupedByTheirTeamLabels() throws IOException {
        logIn("admin");
        // In the expected markup, type "true" makes Engineering a top-level h2 group and type
        // "false" makes Backend an h3 subgroup inside it.
        request("POST", "/rest/categorise/1.0/categories", "{\"name\":\"Engineering\",\"label\":\"engineering\",\"type\":\"true\"}");
        request("POST", "/rest/categorise/1.0/categories", "{\"name\":\"Backend\",\"label\":\"backend\",\"type\":\"false\"}");
        // All whitespace is stripped, so the expected markup is written without it: Other spaces
        // becomes Otherspaces.
        String launch = page("/launch/updatelaunchcache.action").replaceAll("\\s+", "");
        assertTrue(launch, launch.contains("<h2>Engineering</h2><h3>Backend</h3><ul><li>DEV</li></ul><h3>Otherspaces</h3><ul><li>WEB</li><li>~bob</li></ul>"));
        // Spaces that match no category, personal ones included, land in the no-category group.
        assertTrue(launch, launch.contains("<h2>Spacesinnocategory</h2><ul><li>OPS</li><li>HR</li><li>ARCH</li><li>~alice</li></ul>"));
    }

    @Test
    public void theLaunchPageEndsInItsUnlicensedViewAndItsLinkIsHidden() throws IOException {
        logIn("admin");
        // Without a license the launch page still answers 200, as page() requires, and shows its
        // unlicensed paragraph.
        assertTrue(page("/launch/getlaunchcategories.action").contains("<p id=\"unlicensed\">"));
        String home = page("/");
        assertTrue(home.contains("id=\"launch-caching-admin\""));
        assertFalse(home.contains("getlaunchcategories"));
    }

    @Test
    public void teamLabelsListsTheLabelsOfTheSpaces() throws IOException {
        // No login is needed here; the team labels page answers 200 to an anonymous visitor.
        String labels = page("/launch/getteamlabels.action");
        for (String label : new String[] {"engineering", "backend", "frontend", "operations", "people"}) {
            assertTrue(labels.contains("<li>" + label + "</li>"));
        }
    }

    @Test
    public void installingCreatesTheGlobalConfigCarryingOverAnOldGeneralConfig() throws Exception {
        // Right after start, the host's store holds exactly one CatConfig, with all three flags
        // false.
        CatConfig[] installed = host.service(ActiveObjects.class).find(CatConfig.class);
        assertEquals(1, installed.length);
        assertFalse(installed[0].getExPerSpaces() || installed[0].getAddCatForPerSpaces() || installed[0].getHideUnclasSpaces());

        // A separate setup is wired by hand: a fresh ActiveObjects with both tables migrated, a
        // Bandana holding an old GeneralConfig, and a CatListener on a new publisher.
        ActiveObjects ao = new ActiveObjects();
        ao.migrate(CatConfig.class, Category.class);
        BandanaManager bandana = new BandanaManager();
        // The old settings are stored under context pridalia.categorise.spaces and key
        // GeneralConfig, with the values true, false, true.
        bandana.setValue(new ConfluenceBandanaContext("pridalia.categorise.spaces"), "GeneralConfig", new GeneralConfig(true, false, true));
        EventPublisher eventPublisher = new EventPublisher();
        new CatListener(eventPublisher, ao, bandana);
        // Publishing the install event makes the listener create the global CatConfig from the old
        // values: exclude personal spaces true, add their category false, hide unclassified true.
        eventPublisher.publish(new PluginInstallEvent());
        CatConfigBean config = CatConfigStore.getGlobalCatConfig(ao);
        assertTrue(config.isExcludePersonalSpaces() && !config.isAddCategoryForPersonalSpaces() && config.isHideUnclassifiedSpaces());
    }
}

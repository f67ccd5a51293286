/*
 * Checks the space grouping of LaunchManagerImpl against five spaces written to a temporary data
 * file. Two categories are used: Engineering on label engineering with type "true", and Backend on
 * label backend with type "false". Each test stores a global CatConfig with the two personal-space
 * flags, then calls executeReorderSpacesAlgorithm. That call fills the four collections passed in:
 * category to subcategory to space keys, spaces in a category but no subcategory, spaces in no
 * category, and personal spaces.
 */
package de.pridalia.it.atlassian.confluence.manager;

import static org.junit.Assert.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.spaces.SpaceManager;

import de.pridalia.it.atlassian.confluence.dao.CatConfigBean;
import de.pridalia.it.atlassian.confluence.dao.CatConfigStore;
import de.pridalia.it.atlassian.confluence.entities.CatConfig;
import de.pridalia.it.atlassian.confluence.entities.Category;
import de.pridalia.it.atlassian.confluence.rest.CategoryBean;
import de.pridalia.it.atlassian.confluence.rest.CategoryStore;
import de.pridalia.it.atlassian.confluence.util.CATSP;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class LaunchManagerImplTest {
    private ActiveObjects ao;
    private LaunchManagerImpl launchManager;
    /**
     * Filled by the method under test rather than returned; JUnit makes a new instance for each
     * test, so these start empty every time.
     */
    private final Map<CategoryBean, Map<CategoryBean, List<String>>> results = new HashMap<CategoryBean, Map<CategoryBean, List<String>>>();
    private final Map<CategoryBean, List<String>> inNoSubCategory = new HashMap<CategoryBean, List<String>>();
    private final List<String> inNoCategory = new ArrayList<String>();
    private final List<String> personal = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        Path spaces = Files.createTempFile("spaces", ".txt");
        // Lines are KEY|Name|type|labels: DEV carries both labels, WEB and the personal ~ann carry
        // only engineering, API only backend, and HR only people.
        Files.write(spaces, Arrays.asList("DEV|Development|global|engineering,backend", "WEB|Web|global|engineering",
                "API|Api|global|backend", "HR|People|global|people", "~ann|Ann|personal|engineering"));
        SpaceManager spaceManager = new SpaceManager(spaces);
        ao = new ActiveObjects();
        ao.migrate(Category.class, CatConfig.class);
        launchManager = new LaunchManagerImpl(spaceManager, new SpaceLabelManager(spaceManager), ao);
        CategoryStore.createNewCategoryFromBean(ao, new CategoryBean(null, "Engineering", null, "engineering", "true", null));
        CategoryStore.createNewCategoryFromBean(ao, new CategoryBean(null, "Backend", null, "backend", "false", null));
    }

    private void run(boolean excludePersonalSpaces, boolean addCategoryForPersonalSpaces) {
        // The config is created inside run, so each test sets its own flags under
        // CATSP.GLOBAL_CONFIG_KEY; the fourth flag stays false.
        CatConfigStore.createCatConfig(ao, new CatConfigBean(CATSP.GLOBAL_CONFIG_KEY, excludePersonalSpaces, addCategoryForPersonalSpaces, false));
        launchManager.executeReorderSpacesAlgorithm(results, inNoSubCategory, inNoCategory, personal);
    }

    @Test
    public void spacesAreGroupedByTheTeamLabelsOfCategoriesAndSubcategories() {
        run(false, false);
        // Trace: DEV has engineering and backend, so it goes under Engineering then Backend. WEB
        // and ~ann have only engineering, so they stay in Engineering's no-subcategory list. API
        // has only backend yet lands in no category, so a subcategory label alone places nothing.
        // HR matches no category.
        assertEquals(1, results.size());
        CategoryBean engineering = results.keySet().iterator().next();
        assertEquals("Engineering", engineering.getName());
        Map<CategoryBean, List<String>> subCategories = results.get(engineering);
        assertEquals("Backend", subCategories.keySet().iterator().next().getName());
        assertEquals(Arrays.asList("DEV"), subCategories.values().iterator().next());
        assertEquals(Arrays.asList("WEB", "~ann"), inNoSubCategory.get(engineering));
        assertEquals(Arrays.asList("API", "HR"), inNoCategory);
        // With both flags false, ~ann is grouped like any global space and the personal list stays
        // empty.
        assertEquals(Arrays.asList(), personal);
    }

    @Test
    public void personalSpacesCanBeLeftOutAndListedAsTheirOwnGroup() {
        // With both flags on, ~ann leaves Engineering's list and appears only under personal,
        // while the global spaces keep their places.
        run(true, true);
        CategoryBean engineering = results.keySet().iterator().next();
        assertEquals(Arrays.asList("WEB"), inNoSubCategory.get(engineering));
        assertEquals(Arrays.asList("API", "HR"), inNoCategory);
        assertEquals(Arrays.asList("~ann"), personal);
    }
}

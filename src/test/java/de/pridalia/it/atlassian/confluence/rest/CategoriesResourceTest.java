/*
 * Exercises the category REST resource over HTTP as an admin logged in before each test: create,
 * list, update, move and delete, plus the 403 a non-administrator gets. Request bodies are JSON
 * written by hand. Replies are parsed with Jackson's ObjectMapper into plain maps and lists.
 * names() keeps the order the list call returns, which the tests expect to be position order.
 */
package de.pridalia.it.atlassian.confluence.rest;

import static org.junit.Assert.assertEquals;

import de.pridalia.it.atlassian.confluence.HostTestCase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;

public class CategoriesResourceTest extends HostTestCase {
    private static final String CATEGORIES = "/rest/categorise/1.0/categories";
    private final ObjectMapper json = new ObjectMapper();

    @Before
    public void logInAsAdmin() throws IOException {
        logIn("admin");
    }

    private long create(String name) throws IOException {
        // Every category made here has label engineering and type "true"; only the name differs.
        Response response = request("POST", CATEGORIES, "{\"name\":\"" + name + "\",\"label\":\"engineering\",\"type\":\"true\"}");
        assertEquals(200, response.status);
        // The id is read as a Number because Jackson maps a small JSON integer to Integer, not
        // Long.
        return ((Number) json.readValue(response.body, Map.class).get("id")).longValue();
    }

    private List<Map<String, Object>> list() throws IOException {
        return json.readValue(request("GET", CATEGORIES, null).body, List.class);
    }

    private List<String> names() throws IOException {
        List<String> names = new ArrayList<String>();
        for (Map<String, Object> category : list()) {
            names.add((String) category.get("name"));
        }
        return names;
    }

    @Test
    public void listsTheCategoriesInPositionOrder() throws IOException {
        create("B");
        create("A");
        // Position follows creation, not name: B was made first, so it stays first.
        assertEquals(Arrays.asList("B", "A"), names());
    }

    @Test
    public void createsACategoryAndRefusesANameInUse() throws IOException {
        create("Engineering");
        assertEquals("engineering", list().get(0).get("label"));
        // A name already in use is refused with 400 and an errors map keyed by field, although the
        // type differs.
        Response duplicate = request("POST", CATEGORIES, "{\"name\":\"Engineering\",\"type\":\"false\"}");
        assertEquals(400, duplicate.status);
        assertEquals("{\"errors\":{\"name\":\"You have another category with the same name\"}}", duplicate.body);
    }

    @Test
    public void updatesACategory() throws IOException {
        long id = create("Engineering");
        Response response = request("PUT", CATEGORIES + "/" + id, "{\"name\":\"Development\",\"color\":\"green\"}");
        assertEquals(200, response.status);
        assertEquals("green", list().get(0).get("color"));
        assertEquals(Arrays.asList("Development"), names());
        // id + 1 names no category, since only one exists so far, and gives 400.
        assertEquals(400, request("PUT", CATEGORIES + "/" + (id + 1), "{\"name\":\"Other\"}").status);
        // Sending the category's own name again is accepted, so the duplicate check leaves out the
        // category being updated.
        assertEquals(200, request("PUT", CATEGORIES + "/" + id, "{\"name\":\"Development\",\"color\":\"red\"}").status);
        assertEquals("red", list().get(0).get("color"));
        create("Sales");
        // Renaming to another category's name, Sales, is refused.
        assertEquals(400, request("PUT", CATEGORIES + "/" + id, "{\"name\":\"Sales\"}").status);
    }

    @Test
    public void movesACategory() throws IOException {
        create("A");
        long b = create("B");
        long c = create("C");
        // position First moves C to the front: A, B, C becomes C, A, B.
        assertEquals(200, request("POST", CATEGORIES + "/" + c + "/move", "{\"position\":\"First\"}").status);
        assertEquals(Arrays.asList("C", "A", "B"), names());
        // after takes the full URL of the category to follow; C after B in C, A, B gives A, B, C.
        request("POST", CATEGORIES + "/" + c + "/move", "{\"after\":\"" + url(CATEGORIES + "/" + b) + "\"}");
        assertEquals(Arrays.asList("A", "B", "C"), names());
    }

    @Test
    public void deletesACategory() throws IOException {
        long a = create("A");
        create("B");
        assertEquals(200, request("DELETE", CATEGORIES + "/" + a, null).status);
        assertEquals(Arrays.asList("B"), names());
    }

    @Test
    public void onlyAdministratorsChangeTheCategories() throws IOException {
        long id = create("Engineering");
        // Logging in as ann replaces the admin cookie, so the calls below run as her.
        logIn("ann");
        assertEquals(403, request("POST", CATEGORIES, "{\"name\":\"Sales\",\"type\":\"true\"}").status);
        assertEquals(403, request("PUT", CATEGORIES + "/" + id, "{\"color\":\"blue\"}").status);
        assertEquals(403, request("POST", CATEGORIES + "/" + id + "/move", "{\"position\":\"Last\"}").status);
        assertEquals(403, request("DELETE", CATEGORIES + "/" + id, null).status);
        // Every refused call left the category as it was: same name, and still no color, which was
        // never set.
        assertEquals(Arrays.asList("Engineering"), names());
        assertEquals(null, list().get(0).get("color"));
    }
}

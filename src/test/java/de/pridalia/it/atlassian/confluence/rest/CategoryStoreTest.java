/*
 * Calls CategoryStore directly against a fresh ActiveObjects for each test, with the Category and
 * CatConfig tables migrated. Failed checks come back as a Result whose errors map is keyed by
 * field name. The tests cover validation, placing new categories last, five reorder operations and
 * deletion. names() reads getCategories, whose order the tests treat as the category sequence.
 */
package de.pridalia.it.atlassian.confluence.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;

import de.pridalia.it.atlassian.confluence.entities.CatConfig;
import de.pridalia.it.atlassian.confluence.entities.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class CategoryStoreTest {
    private ActiveObjects ao;

    @Before
    public void setUp() {
        ao = new ActiveObjects();
        ao.migrate(Category.class, CatConfig.class);
    }

    private long add(String name) {
        Result<CategoryBean> result = CategoryStore.createNewCategoryFromBean(ao, new CategoryBean(null, name, "red", name, "true", null));
        // Fails with the errors map as the message if the store refuses the bean; otherwise it
        // returns the id the store gave.
        assertTrue(result.getErrors().toString(), result.isValid());
        return result.getResult().getId();
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (CategoryBean category : CategoryStore.getCategories(ao)) {
            names.add(category.getName());
        }
        return names;
    }

    private Set<String> errors(String name, String type) {
        // Only name and type change between calls; the key set names every field found in error.
        return CategoryStore.createNewCategoryFromBean(ao, new CategoryBean(null, name, null, null, type, null)).getErrors().keySet();
    }

    @Test
    public void invalidCategoriesAreRefusedWithTheFieldInError() {
        long a = add("A");
        // A null name gives a name error, a null type gives a type error, and a name already held
        // by A gives a name error even with another type.
        assertEquals(Collections.singleton("name"), errors(null, "true"));
        assertEquals(Collections.singleton("type"), errors("B", null));
        assertEquals(Collections.singleton("name"), errors("A", "false"));
        CategoryBean stored = CategoryStore.getCategories(ao).get(0);
        // An empty name in the changes is refused like a missing one.
        assertEquals(Collections.singleton("name"), CategoryStore.mergeModsIntoCategory(ao, stored, new CategoryBean(null, "", null, null, null, null)).getErrors().keySet());
        assertTrue(CategoryStore.mergeModsIntoCategory(ao, stored, new CategoryBean(null, "A2", null, null, "false", null)).isValid());
        assertEquals(Arrays.asList("A2"), names());
        assertEquals("false", CategoryStore.getCategories(ao).get(0).getType());
        // A valid merge keeps the id and stores the new name and type.
        assertEquals(a, (long) CategoryStore.getCategories(ao).get(0).getId());
    }

    @Test
    public void aNewCategoryIsPlacedLast() {
        add("A");
        add("B");
        add("C");
        assertEquals(Arrays.asList("A", "B", "C"), names());
    }

    @Test
    public void eachMoveReordersTheCategories() {
        long a = add("A");
        long b = add("B");
        long c = add("C");
        // Increase moves C one place earlier: A, B, C becomes A, C, B; decrease then moves A one
        // place later, giving C, A, B.
        CategoryStore.increaseCategorySequence(ao, c);
        assertEquals(Arrays.asList("A", "C", "B"), names());
        CategoryStore.decreaseCategorySequence(ao, a);
        assertEquals(Arrays.asList("C", "A", "B"), names());
        // Start and end: B to the front gives B, C, A, then B to the end gives C, A, B.
        CategoryStore.moveToStartCategorySequence(ao, b);
        assertEquals(Arrays.asList("B", "C", "A"), names());
        CategoryStore.moveToEndCategorySequence(ao, b);
        assertEquals(Arrays.asList("C", "A", "B"), names());
        // C goes right behind B: C, A, B becomes A, B, C.
        CategoryStore.moveCategoryAfter(ao, c, b);
        assertEquals(Arrays.asList("A", "B", "C"), names());
        // An id of no category, 999, sends B to the front: A, B, C becomes B, A, C.
        CategoryStore.moveCategoryAfter(ao, b, 999);
        assertEquals(Arrays.asList("B", "A", "C"), names());
    }

    @Test
    public void deletedCategoriesAreGone() {
        long a = add("A");
        add("B");
        CategoryStore.deleteCategory(ao, a);
        // A category added after a delete still goes last, behind B.
        add("C");
        assertEquals(Arrays.asList("B", "C"), names());
    }
}

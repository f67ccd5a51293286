/*
 * Persists categories as ActiveObjects Category entities and keeps them in an admin-defined order
 * through each entity's integer pos. Reads load every entity and sort it by pos through a TreeMap;
 * writes run inside executeInTransaction. Updates validate the incoming bean, merge its non-null
 * fields into the stored bean and write all fields back. Every reorder goes through
 * performCategoryOrdering, which loads the sorted list, lets an OrderingTransaction callback move
 * one entity with CollectionReorderer, then renumbers all positions from 0 so gaps left by deletes
 * close up.
 */
package de.pridalia.it.atlassian.confluence.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.pridalia.it.atlassian.confluence.entities.Category;
import de.pridalia.it.atlassian.confluence.util.CollectionReorderer;

import java.util.List;
import java.util.Map;

public class CategoryStore {
    /**
     * Turns every entity into a CategoryBean in pos order. Entities sharing a pos collapse to one,
     * the last one found winning, because the TreeMap is keyed by position.
     */
    public static List<CategoryBean> getCategories(final ActiveObjects ao){

        Category[] categoriesEntities = ao.find(Category.class);

        Map<Integer, CategoryBean> categories = Maps.newTreeMap();

        for (Category category: categoriesEntities){
                categories.put(category.getPos(), new CategoryBean(Long.valueOf(category.getId()), category.getName(), category.getColor(), category.getLabel(), category.getType(), category.getLink()));
        }

        return Lists.newArrayList(categories.values());
    }

    public static List<CategoryBean> getCategoriesEntities(final ActiveObjects ao){

        Category[] categoriesEntities = ao.find(Category.class);

        Map<Integer, CategoryBean> categories = Maps.newTreeMap();

        for (Category category: categoriesEntities){
            // Unlike getCategories, the bean id here is the entity's position, not its database
            // id.
            categories.put(category.getPos(), new CategoryBean((long) category.getPos(), category.getName(), category.getColor(), category.getLabel(), category.getType(), category.getLink()));
        }

        return Lists.newArrayList(categories.values());
    }

    /**
     * action selects the rule set, "modify" or "add"; any other string runs only the
     * duplicate-name check. Each broken rule adds an error under its field name, and the incoming
     * bean itself is kept as the result.
     */
    public static Result<CategoryBean> validateCategory(final ActiveObjects ao, final CategoryBean category, String action) {
        List<CategoryBean> categories = getCategories(ao);
        final Result.Builder<CategoryBean> categoryBuilder = new Result.Builder<CategoryBean>();
        categoryBuilder.setResult(category);

        for (CategoryBean currCategory : categories) {
            // A name clash counts unless, when modifying, the match is the category itself (same
            // id). A null incoming name never equals a stored one, so it skips this check.
            if(currCategory.getName().equals(category.getName()) && !(action.equals("modify") && currCategory.getId().equals(category.getId()))) {
                categoryBuilder.addError("name", "You have another category with the same name");
            }
        }

        // On modify a null field means keep the stored value, so only empty strings are rejected;
        // the type check sits inside the name check, so it runs only when a name is also sent.
        if(action.equals("modify") && category.getName() != null) {
            if (category.getName().isEmpty()) {
                categoryBuilder.addError("name", "Category name is required!");
            }
            if (category.getType() != null && category.getType().isEmpty()) {
                categoryBuilder.addError("type", "Category type is required!");
            }
        }

        // On add, name and type must be present; empty strings are not rejected here.
        if(action.equals("add") && category.getName() == null) {
            categoryBuilder.addError("name", "Category name is required!");
        }
        if(action.equals("add") && category.getType() == null) {
            categoryBuilder.addError("type", "Category type is required!");
        }

        return categoryBuilder.build();
    }

    /**
     * Copies only the non-null fields of modifications onto category, changing category in place;
     * e.g. modifications with only color set change just the color.
     */
    public static CategoryBean mergeBeans(CategoryBean category, CategoryBean modifications) {
        if(modifications.getName() != null) {
            category.setName(modifications.getName());
        }
        if(modifications.getColor() != null) {
            category.setColor(modifications.getColor());
        }
        if(modifications.getLabel() != null) {
            category.setLabel(modifications.getLabel());
        }
        if(modifications.getType() != null) {
            category.setType(modifications.getType());
        }
        if(modifications.getLink() != null) {
            category.setLink(modifications.getLink());
        }

        return category;
    }

    /**
     * Writes all five fields from the bean, nulls included; if the entity is gone nothing is saved
     * and the bean is still returned.
     */
    private static CategoryBean updateCategory(final ActiveObjects ao, final CategoryBean categoryBean) {
        ao.executeInTransaction(new TransactionCallback<Void>() {

            public Void doInTransaction() {
                Category category = ao.get(Category.class, categoryBean.getId());
                if(category != null) {
                    category.setName(categoryBean.getName());
                    category.setColor(categoryBean.getColor());
                    category.setLabel(categoryBean.getLabel());
                    category.setType(categoryBean.getType());
                    category.setLink(categoryBean.getLink());
                    category.save();
                }
                return null;
            }
        });
        return categoryBean;
    }

    /**
     * Removes only the entity; the remaining positions keep their gap until the next create or
     * reorder renumbers them.
     */
    public static void deleteCategory(final ActiveObjects ao, final Long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {

            public Void doInTransaction() {
                Category category = ao.get(Category.class, id);
                if(category != null) {
                    ao.delete(category);
                }

                return null;
            }
        });
    }

    public static Result<CategoryBean> mergeModsIntoCategory(final ActiveObjects ao, CategoryBean category, final CategoryBean modifications) {
        // Giving the modifications the stored id lets validation treat an unchanged name as the
        // category's own rather than a duplicate.
        modifications.setId(category.getId());
        final Result<CategoryBean> categoryResult = validateCategory(ao, modifications, "modify");

        if (categoryResult.isValid()) {
            // Validation looked only at the sent fields; merging afterwards keeps the stored
            // values of all fields that were not sent.
            category = mergeBeans(category, categoryResult.getResult());
            updateCategory(ao, category);
            // The result becomes the merged bean, so the caller answers with the full category,
            // not just the sent fields.
            categoryResult.setResult(category);
        }

        return categoryResult;
    }

    public static Result<CategoryBean> createNewCategoryFromBean(final ActiveObjects ao, final CategoryBean categoryBean){
        final Result<CategoryBean> categoryResult = validateCategory(ao, categoryBean, "add");

        if(categoryResult.isValid()) {
            ao.executeInTransaction(new TransactionCallback<Category>() {

                public Category doInTransaction() {
                    // Read before create, so the new entity is not yet in the list and can be
                    // appended at the end.
                    List<Category> sortedCategories = getSortedCategories(ao);

                    Category category = ao.create(Category.class);

                    // Copies the generated id back into the caller's bean, which the resource
                    // echoes in its response.
                    categoryBean.setId(category.getId());
                    category.setName(categoryBean.getName());
                    category.setColor(categoryBean.getColor());
                    category.setLabel(categoryBean.getLabel());
                    category.setType(categoryBean.getType());
                    category.setLink(categoryBean.getLink());
                    category.save();

                    // Renumbers every category by its list index, so positions become 0..n and the
                    // new one is last; e.g. stored positions 0, 2, 5 become 0, 1, 2 and the new
                    // category gets 3.
                    sortedCategories.add(category);
                    for(Category sortedCategory : sortedCategories) {
                        sortedCategory.setPos(sortedCategories.indexOf(sortedCategory));
                        sortedCategory.save();
                    }

                    return category;
                }
            });

        }
        return categoryResult;
    }

    private static List<Category> getSortedCategories(ActiveObjects ao) {
        Map<Integer, Category> sortedCategories = Maps.newTreeMap();

        Category[] categoryEntities = ao.find(Category.class);
        for(Category category : categoryEntities) {
            sortedCategories.put(category.getPos(), category);
        }

        return Lists.newArrayList(sortedCategories.values());
    }

    /**
     * Opens no transaction of its own, so every caller wraps it in executeInTransaction.
     * categoryToSort stays null when no entity has the given id.
     */
    private static void performCategoryOrdering(final ActiveObjects ao, long id, CategoryStore.OrderingTransaction callback) {
        Category categoryToSort = null;

        Category[] categoryEntities = ao.find(Category.class);
        Map<Integer, Category> sortedCategories = Maps.newTreeMap();

        for(Category category : categoryEntities) {
            sortedCategories.put(category.getPos(), category);
            if(category.getId() == id) {
                categoryToSort = category;
            }
        }

        List<Category> sortedCategoriesList = Lists.newArrayList(sortedCategories.values());
        // The callback reorders sortedCategoriesList in place; its return value is not used.
        callback.doTransaction(sortedCategoriesList, categoryToSort);

        // Rewrites pos for every entity, not just the moved one, which also closes any gaps left
        // by deletes.
        for(Category category : sortedCategoriesList) {
            category.setPos(sortedCategoriesList.indexOf(category));
            category.save();
        }
    }

    /**
     * This and the next three move methods differ only in the CollectionReorderer call made inside
     * the shared ordering step.
     */
    public static void increaseCategorySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
                CategoryStore.performCategoryOrdering(ao, id, new OrderingTransaction() {
                    public List<Category> doTransaction(List<Category> sortedCategories, Category categoryToSort) {
                        CollectionReorderer<Category> collectionReorderer = new CollectionReorderer<Category>();
                        collectionReorderer.increasePosition(sortedCategories, categoryToSort);
                        return sortedCategories;
                    }
                });
                return null;
            }
        });
    }

    public static void decreaseCategorySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {

            public Void doInTransaction() {
                CategoryStore.performCategoryOrdering(ao, id, new OrderingTransaction() {
                    public List<Category> doTransaction(List<Category> sortedCategories, Category categoryToSort) {
                        CollectionReorderer<Category> collectionReorderer = new CollectionReorderer<Category>();
                        collectionReorderer.decreasePosition(sortedCategories, categoryToSort);
                        return sortedCategories;
                    }
                });
                return null;
            }
        });
    }

    public static void moveToStartCategorySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {

            public Void doInTransaction() {
                CategoryStore.performCategoryOrdering(ao, id, new OrderingTransaction() {
                    public List<Category> doTransaction(List<Category> sortedCategories, Category categoryToSort) {
                        CollectionReorderer<Category> collectionReorderer = new CollectionReorderer<Category>();
                        collectionReorderer.moveToStart(sortedCategories, categoryToSort);
                        return sortedCategories;
                    }
                });
                return null;
            }
        });
    }

    public static void moveToEndCategorySequence(final ActiveObjects ao, final long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {

            public Void doInTransaction() {
                CategoryStore.performCategoryOrdering(ao, id, new OrderingTransaction() {
                    public List<Category> doTransaction(List<Category> sortedCategories, Category categoryToSort) {
                        CollectionReorderer<Category> collectionReorderer = new CollectionReorderer<Category>();
                        collectionReorderer.moveToEnd(sortedCategories, categoryToSort);
                        return sortedCategories;
                    }
                });
                return null;
            }
        });
    }

    public static void moveCategoryAfter(final ActiveObjects ao, final long id, final long afterId) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction() {
                CategoryStore.performCategoryOrdering(ao, id, new OrderingTransaction() {
                    public List<Category> doTransaction(List<Category> sortedCategories, Category categoryToSort) {
                        CollectionReorderer<Category> collectionReorderer = new CollectionReorderer<Category>();
                        // An afterId with no entity sends the category to the start instead.
                        Category afterCategory = ao.get(Category.class, afterId);
                        if (afterCategory != null) {
                            collectionReorderer.moveToPositionAfter(sortedCategories, categoryToSort, afterCategory);
                        } else {
                            collectionReorderer.moveToStart(sortedCategories, categoryToSort);
                        }
                        return sortedCategories;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Deletes outside any transaction, then flushes the entities ActiveObjects holds in its cache.
     */
    static void deleteAllCategories(final ActiveObjects ao) {
        Category[] categories = ao.find(Category.class);
        for (Category category : categories) {
            ao.delete(category);
        }
        ao.flushAll();

    }

    /**
     * Callback for performCategoryOrdering: it receives the list sorted by pos plus the entity to
     * move, and must reorder that same list in place, since positions are taken from it
     * afterwards.
     */
    public interface OrderingTransaction {
        List<Category> doTransaction(List<Category> sortedCategories, Category categoryToSort);
    }
}

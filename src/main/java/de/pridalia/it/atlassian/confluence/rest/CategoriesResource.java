/*
 * Serves categories as a JSON REST resource under "categories". Listing has no permission check,
 * while create, update, reorder and delete first require a Confluence administrator and answer 403
 * otherwise. Each handler hands storage and validation to CategoryStore's static methods, passing
 * the injected ActiveObjects, and turns a failed Result into a 400 whose body lists its errors.
 * The listing and every error response carry a no-cache header.
 */
package de.pridalia.it.atlassian.confluence.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("categories")
public class CategoriesResource {

    /**
     * Built once in the constructor and shared by all handlers; no-cache makes clients refetch the
     * list and not reuse error replies.
     */
    CacheControl cacheControl;

    private final ActiveObjects ao;
    private final PermissionManager permissionManager;

    @Inject
    public CategoriesResource(ActiveObjects ao, PermissionManager permissionManager) {
        this.ao = ao;
        this.permissionManager = permissionManager;

        cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
    }

    @GET
    public Response getAllCategories(){
        // The store returns the categories already ordered by their stored position, so clients
        // can render the list as it comes.
        final List<CategoryBean> categories = CategoryStore.getCategories(ao);
        return Response.ok(categories).cacheControl(cacheControl).build();
    }

    @PUT
    @Path("{id}")
    public Response updateCategory(@PathParam ("id") long id, @Context HttpServletRequest request, CategoryBean modifications) {
        if (!permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            return Response.status(Response.Status.FORBIDDEN).cacheControl(cacheControl).build();
        }
        // The category is found by scanning the full list; an id with no match falls through to a
        // bare 400 with no body.
        final List<CategoryBean> categories = CategoryStore.getCategories(ao);

        for (CategoryBean category : categories) {
            if(category.getId() == id) {
                Result<CategoryBean> categoryResult = CategoryStore.mergeModsIntoCategory(ao, category, modifications);
                if (categoryResult.isValid()) {
                    return Response.ok(categoryResult.getResult()).build();
                } else {
                    return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(categoryResult.getErrors())).cacheControl(cacheControl).build();
                }
            }
        }
        return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
    }

    @POST
    @Path("/{id}/move")
    public Response movePosition(@PathParam("id") final Long id, @Context final HttpServletRequest request, CategoryMoveBean bean) {
        if (!permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            return Response.status(Response.Status.FORBIDDEN).cacheControl(cacheControl).build();
        }
        // position wins over after when both are set; a body with neither changes nothing yet
        // still answers 200.
        if (bean.position != null) {
            switch (bean.position) {
                case Earlier:
                    CategoryStore.increaseCategorySequence(ao, id);
                    break;
                case Later:
                    CategoryStore.decreaseCategorySequence(ao, id);
                    break;
                case First:
                    CategoryStore.moveToStartCategorySequence(ao, id);
                    break;
                case Last:
                    CategoryStore.moveToEndCategorySequence(ao, id);
                    break;
                default:
                    break;
            }
        } else if (bean.after != null) {
            // after is a self link whose last path segment is the id, e.g. a link ending in
            // /categories/7 gives 7.
            long afterCategoryId = getCategoryIdFromSelfLink(bean.after.getPath());
            CategoryStore.moveCategoryAfter(ao, id, afterCategoryId);
        }
        return Response.ok().build();
    }

    @POST
    public Response createCategory(@Context HttpServletRequest request, CategoryBean categoryBean) {
        if (!permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            return Response.status(Response.Status.FORBIDDEN).cacheControl(cacheControl).build();
        }

        Result<CategoryBean> categoryResult = CategoryStore.createNewCategoryFromBean(ao, categoryBean);
        if (categoryResult.isValid()) {
            // The store writes the generated entity id into categoryBean, so the echoed bean
            // includes it.
            return Response.ok(categoryBean).build();
        } else {
            return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(categoryResult.getErrors())).cacheControl(cacheControl).build();
        }
    }

    @DELETE
    @Path("/{id}")
    public Response deleteCategory(@PathParam("id") final Long id, @Context final HttpServletRequest request) {
        if (!permissionManager.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
            return Response.status(Response.Status.FORBIDDEN).cacheControl(cacheControl).build();
        }
        // Deleting an id that has no entity does nothing and still answers 200.
        CategoryStore.deleteCategory(ao, id);
        return Response.ok().build();
    }

    /**
     * Takes the text after the last slash; a trailing slash leaves an empty string, which like any
     * non-numeric segment makes parseLong throw NumberFormatException.
     */
    private long getCategoryIdFromSelfLink(String path) {
        String categoryIdString = path.substring(path.lastIndexOf('/') + 1);
        return Long.parseLong(categoryIdString);
    }
}

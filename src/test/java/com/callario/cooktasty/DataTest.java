/*
 * Checks the data layer directly: an error report sent through Connexion reaching the recipes
 * server replacement, category and favorite queries over downloaded recipes, and saving a category
 * list that holds an incomplete recipe. Each test fills the database through a Driver helper or
 * its own save, then reads it back with ActiveAndroid selects.
 */
package com.callario.cooktasty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.activeandroid.query.Select;
import com.callario.cooktasty.activities.MainActivity;
import com.callario.cooktasty.localDatabase.Category;
import com.callario.cooktasty.localDatabase.Recipe;
import com.callario.cooktasty.network.Connexion;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Titles go into a sorted set so comparisons ignore both order and repeats.
     */
    private static Set<String> titles(List<Recipe> recipes) {
        Set<String> titles = new TreeSet<>();
        recipes.forEach(recipe -> titles.add(recipe.getTitle()));
        return titles;
    }

    @Test
    public void errorReportIsRecordedByTheServerAndItsAnswerRead() throws Exception {
        Driver.reset();
        Connexion connexion = new Connexion();
        // A one-slot array lets the anonymous callback store the response, since a captured local
        // must be effectively final.
        Response[] answer = new Response[1];
        connexion.sendErrorRequest("crash in splash", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                answer[0] = result;
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        // Idles the main looper until the callback has stored a response, failing after 15
        // seconds.
        Driver.idleUntil(() -> answer[0] != null);
        assertEquals(List.of("crash in splash"), Driver.server.errors);
        assertEquals("{\"saved\":1}", connexion.readResult(answer[0]));
    }

    @Test
    public void categoryAndFavoriteQueriesReadTheDatabase() throws Exception {
        Driver.download(new Intent());
        // Category 4 holds the pasta recipes; they are read through the row's own relation and
        // through the by-id query, and both must give the same three titles.
        Category pasta = new Select().from(Category.class).where("category_id = ?", 4).executeSingle();
        Set<String> pastaTitles = Set.of("Baked Ziti", "Creamy Pesto Penne", "One Pan Lemon Pasta");
        assertEquals(pastaTitles, titles(pasta.getRecieps()));
        assertEquals(pastaTitles, titles(new Category().getReciepsByCategotyId(RuntimeEnvironment.getApplication(), 4)));
        assertEquals(Set.of(), titles(new Recipe().getFavorites()));
        Recipe ziti = new Select().from(Recipe.class).where("recipe_id = ?", 402).executeSingle();
        // Setting the flag to 1 and saving is enough for getFavorites to return the recipe, so
        // favorites come from the stored flag.
        ziti.setFavorite(1);
        ziti.save();
        assertEquals(Set.of("Baked Ziti"), titles(new Recipe().getFavorites()));
    }

    @Test
    public void categoryThatFailsToParseKeepsWhatWasSavedAndTheOthers() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Shared recipe fields, appended after each id and title to close a recipe object.
        String recipe = ",video:'v',deep_link:'l',description:'d',thumbnail:'t',date:'2026-01-01'}";
        // The second category holds a complete recipe B and a recipe 22 with only an id; the
        // assertions expect all three categories and recipes A, B and C to be stored regardless.
        JSONArray categories = new JSONArray("[{id:1,name:'Slow Cooker',recipes:[{id:11,title:'A'" + recipe + "]},"
                + "{id:2,name:'How To',recipes:[{id:21,title:'B'" + recipe + ",{id:22}]},"
                + "{id:3,name:'Vegetarian',recipes:[{id:31,title:'C'" + recipe + "]}]");
        // saveRecipes ends by finishing the caller and starting MainActivity, so the loop waits
        // for the finish before reading the database.
        new Recipe().saveRecipes(caller, categories, -1);
        Driver.idleUntil(caller::isFinishing);
        assertEquals(3, new Select().from(Category.class).execute().size());
        assertEquals(Set.of("A", "B", "C"), titles(new Select().from(Recipe.class).execute()));
        assertEquals(MainActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * ActiveAndroid model for a recipe row, plus the import that refills the local store from the
 * server's category JSON. saveRecipes deletes every Recipe and Category row and starts
 * SaveRecipesTask, which inserts each category and its recipes in one transaction on a background
 * thread. When the task completes it reloads all recipes into CustomApplication, opens
 * MainActivity or DeepLinkRecipeActivity depending on the deep link id, and finishes the calling
 * activity.
 */
package com.callario.cooktasty.localDatabase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callario.cooktasty.CustomApplication;
import com.callario.cooktasty.activities.DeepLinkRecipeActivity;
import com.callario.cooktasty.activities.MainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@Table(name = "Recipe")
public class Recipe extends Model {
    @Column(name = "recipe_id")
    private int recipe_id;
    @Column(name = "favorite")
    private int favorite = 0;
    @Column(name = "vue")
    private int vue = 0;
    @Column(name = "title")
    private String title;
    @Column(name = "description")
    private String description;
    @Column(name = "date")
    private String date;
    @Column(name = "video")
    private String video;
    @Column(name = "thumbnail")
    private String thumbnail;
    public Recipe() {

    }
    @Column(name = "category")
    private Category category;

    @Column(name = "deepLink")
    private String deepLink;

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public int getVue() {
        return vue;
    }

    public void setVue(int vue) {
        this.vue = vue;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getRecipe_id() {
        return recipe_id;
    }

    public void setRecipe_id(int recipe_id) {
        this.recipe_id = recipe_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void saveRecipes(Context context,JSONArray categories, int deepLinkId){
        // The deletes run synchronously before the task starts, so the tables stay empty until the
        // background insert finishes, and local favorite and vue values are discarded.
        new Delete().from(Recipe.class).execute();
        new Delete().from(Category.class).execute();
        // The context has to be an Activity, because onPostExecute casts it and calls finish.
        new SaveRecipesTask(context,categories, deepLinkId).execute();

    }

    public List<Recipe> getFavorites(){
        List<Recipe> recipes = new Select().from(Recipe.class).where("favorite = ?",1).execute();
        return recipes;
    }


    public class SaveRecipesTask extends AsyncTask<String, Integer, String> {

        JSONArray categories;
        Context context;
        int deepLinkId;

        public SaveRecipesTask(Context context, JSONArray categories,int deepLinkId) {
            this.categories = categories;
            this.context = context;
            this.deepLinkId = deepLinkId;
        }

        @Override
        public String doInBackground(String... param) {

            // One transaction makes all the inserts a single commit instead of one per save.
            ActiveAndroid.beginTransaction();
            try {
                for (int i = 0; i < categories.length(); i++) {
                    // A JSONException stops only the current category at the failing field; rows
                    // saved before it are kept and the loop continues with the next category.
                    try {
                        Category category = new Category();
                        category.setCategory_id(categories.getJSONObject(i).getInt("id"));
                        category.setCategory_name(categories.getJSONObject(i).getString("name"));
                        // The category is saved before its recipes so it has a row id that each
                        // recipe's category column can reference.
                        category.save();
                        JSONArray recipes = categories.getJSONObject(i).getJSONArray("recipes");
                        for (int j = 0; j < recipes.length(); j++) {
                            Recipe recipe = new Recipe();
                            recipe.setRecipe_id(recipes.getJSONObject(j).getInt("id"));
                            recipe.setTitle(recipes.getJSONObject(j).getString("title"));
                            recipe.setVideo(recipes.getJSONObject(j).getString("video"));
                            recipe.setDeepLink(recipes.getJSONObject(j).getString("deep_link"));
                            recipe.setDescription(recipes.getJSONObject(j).getString("description"));
                            recipe.setThumbnail(recipes.getJSONObject(j).getString("thumbnail"));
                            recipe.setCategory(category);
                            recipe.setDate(recipes.getJSONObject(j).getString("date"));
                            recipe.setFavorite(0);
                            recipe.setVue(0);
                            recipe.save();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached even when some categories failed to parse, so partial data is committed.
                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                // If an unchecked exception escapes the loop, setTransactionSuccessful is skipped
                // and ending the transaction rolls back every insert.
                ActiveAndroid.endTransaction();
            }
            return "";
        }


        @Override
        public void onPostExecute(String result) {

            // Runs on the main thread after the background insert and rereads everything that was
            // committed.
            List<Recipe> recipes = new Select().from(Recipe.class).execute();
            CustomApplication customApplication = (CustomApplication) context.getApplicationContext();
            customApplication.setAllRecipes(recipes);
            // -1 is the value SplashActivity uses when no deep link id was found.
            if(deepLinkId==-1){
                context.startActivity(new Intent(context, MainActivity.class));
            }
            else {
                Intent intent = new Intent(context, DeepLinkRecipeActivity.class);
                intent.putExtra("id", deepLinkId);
                context.startActivity(intent);
            }
            ((Activity)context).finish();

        }
    }
}

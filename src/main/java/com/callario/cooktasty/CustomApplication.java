package com.callario.cooktasty;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.callario.cooktasty.localDatabase.Recipe;

import java.util.List;

public class CustomApplication extends Application {

    // Every stored recipe, handed over by the splash screen or the download, read by the "All" list.
    private List<Recipe> allRecipes;

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }

    public List<Recipe> getAllRecipes() {
        return allRecipes;
    }

    public void setAllRecipes(List<Recipe> allRecipes) {
        this.allRecipes = allRecipes;
    }
}

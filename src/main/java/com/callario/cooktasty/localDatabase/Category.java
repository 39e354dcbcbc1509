/*
 * ActiveAndroid model for a recipe category, holding its server id and name; each Recipe row
 * points back to a Category through its "category" column. getReciepsByCategotyId finds a category
 * by server id, logs a Firebase Analytics event with its name and returns that category's recipes
 * in shuffled order.
 */
package com.callario.cooktasty.localDatabase;

import android.content.Context;
import android.os.Bundle;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;

@Table(name = "Category")
public class Category extends Model {

     @Column(name = "category_id")
     private int category_id;
     @Column(name = "category_name")
     private String category_name;
     public List<Recipe> getRecieps() {
          return getMany(Recipe.class, "Category");
     }
     public Category() {

     }
     public List<Recipe> getReciepsByCategotyId(Context context, int category_id){
          // The category must already be stored under this server id; executeSingle gives null
          // when no row matches.
          Category category = new Select().from(Category.class).where("category_id = ?",category_id).executeSingle();
          FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
          Bundle bundle = new Bundle();
                 bundle.putString("item_category", category.getCategory_name());
          mFirebaseAnalytics.logEvent("view_item_list", bundle);
          // Recipes reference a category by its local row id from getId, not by the server
          // category_id, so the query uses getId.
          List<Recipe> recipes = new Select().from(Recipe.class).where("category = ?",category.getId()).execute();
          // The list is shuffled in place, so the order differs on every call.
          Collections.shuffle(recipes);
          return recipes;
     }

     public int getCategory_id() {
          return category_id;
     }

     public void setCategory_id(int category_id) {
          this.category_id = category_id;
     }

     public String getCategory_name() {
          return category_name;
     }

     public void setCategory_name(String category_name) {
          this.category_name = category_name;
     }
}

/*
 * Shows a scrollable list of recipes chosen by the id in the fragment's arguments, and lets the
 * shuffle menu item and the hosting MainActivity's search action reorder or narrow it.
 * onCreateView loads the source list into recipes and copies its entries into shownRecipes, which
 * is the list the adapter is given. Shuffle and search change shownRecipes in place and then
 * notify the adapter, so the adapter keeps the same list object throughout. A tapped row starts
 * RecipeDetailActivity with that row's recipe id, taken from shownRecipes.
 */
package com.callario.cooktasty.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.callario.cooktasty.CustomApplication;
import com.callario.cooktasty.OnItemClickListener;
import com.callario.cooktasty.R;
import com.callario.cooktasty.activities.MainActivity;
import com.callario.cooktasty.activities.RecipeDetailActivity;
import com.callario.cooktasty.localDatabase.Category;
import com.callario.cooktasty.localDatabase.Recipe;
import com.callario.cooktasty.views.adapters.RecipesAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecipesFragment extends Fragment implements MainActivity.SearchRequestedCallback {

    /**
     * The full source list for this screen; search always filters from it, so an earlier search
     * never narrows a later one.
     */
    List<Recipe> recipes;
    // The rows on screen: the whole list, shuffled or narrowed by a search.
    List<Recipe> shownRecipes = new ArrayList<>();
    RecipesAdapter adapter;

    /**
     * 0 lists all recipes, 100 the favorites, any other number that category's recipes.
     */
    public static RecipesFragment newInstance(int id) {
        RecipesFragment fragment = new RecipesFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The host must be a MainActivity, else the cast throws; registering here makes this
        // fragment the one the activity's search action calls.
        super.onAttach(context);
        ((MainActivity) context).setSearchRequestedCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for this fragment to receive onOptionsItemSelected, where the shuffle item is
        // handled.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int id = getArguments().getInt("id");
        if (id == 0) {
            recipes = ((CustomApplication) getActivity().getApplicationContext()).getAllRecipes();
        } else if (id == 100) {
            recipes = new Recipe().getFavorites();
        } else {
            recipes = new Category().getReciepsByCategotyId(getActivity(), id);
        }
        // Cleared first because onCreateView can run again for the same fragment instance, which
        // would otherwise append a second copy of every row.
        shownRecipes.clear();
        shownRecipes.addAll(recipes);

        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_recipes, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is handed shownRecipes itself, which shuffle and search later change in
        // place before calling notifyDataSetChanged.
        adapter = new RecipesAdapter(shownRecipes);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                Intent intent = new Intent(getActivity(), RecipeDetailActivity.class);
                // The position indexes shownRecipes, not recipes, so after a shuffle or search the
                // tap opens the row actually on screen; the id travels as a long under "recipe".
                intent.putExtra("recipe", (long) shownRecipes.get(position).getId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_shuffle) {
            // Only the shown rows are shuffled; recipes keeps its order, so a later search lists
            // its matches in source order.
            Collections.shuffle(shownRecipes);
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchRequested() {
        final EditText word = new EditText(getActivity());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_search)
                .setView(word)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is passed unchanged; search does the trimming and
                        // lowercasing.
                        search(word.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the recipes whose title holds the word, ignoring case; an empty word shows them all.
     */
    void search(String word) {
        shownRecipes.clear();
        for (Recipe recipe : recipes) {
            // Example: the word " PASTA " becomes "pasta", which matches "One Pan Lemon Pasta" but
            // not "Baked Ziti".
            if (recipe.getTitle().toLowerCase().contains(word.trim().toLowerCase())) {
                shownRecipes.add(recipe);
            }
        }
        adapter.notifyDataSetChanged();
    }
}

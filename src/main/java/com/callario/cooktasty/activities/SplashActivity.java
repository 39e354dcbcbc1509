/*
 * Launch screen that turns an optional Firebase dynamic link into a recipe id, then either uses
 * recipes already stored locally or downloads them. With stored recipes it hands them to
 * CustomApplication, cycles background images for three seconds with a CountDownTimer, then opens
 * MainActivity or DeepLinkRecipeActivity. With an empty store it checks connectivity and calls
 * loadRecipes, which makes up to three requests and leaves saving and navigation to
 * Recipe.saveRecipes. Without connectivity, or after three failed requests, it shows a toast and
 * finishes two seconds later. deepLinkId is state shared by the link listener, which writes it,
 * and the navigation code, which reads it.
 */
package com.callario.cooktasty.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.callario.cooktasty.ConnectionDetector;
import com.callario.cooktasty.CustomApplication;
import com.callario.cooktasty.R;
import com.callario.cooktasty.localDatabase.Recipe;
import com.callario.cooktasty.network.Connexion;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity {
    ProgressBar progressBar;
    /**
     * tries counts failed download attempts in loadRecipes; back picks the next background image
     * in the timer's onTick.
     */
    int tries = 0, back=0;
    TextView text2;
    RelativeLayout splashRL;
    /**
     * -1 means no deep link; the dynamic link listener replaces it with the link's numeric id when
     * one is found.
     */
    int deepLinkId=-1;
    CountDownTimer cTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        text2 = (TextView) findViewById(R.id.text2);
        splashRL = (RelativeLayout) findViewById(R.id.splashRL);

        // Firebase is initialised before FirebaseDynamicLinks.getInstance is called on the next
        // statement.
        FirebaseApp.initializeApp(this);

        // The lookup is asynchronous, so the recipe loading below starts without waiting for it;
        // both listeners are bound to this activity.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)



                        Log.i("deeplink1", "getDynamicLink:onSuccess");
                        Uri deepLink = null;
                        // pendingDynamicLinkData is null when the launch intent carries no dynamic
                        // link, and deepLinkId then keeps -1.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            Log.i("deeplink1",deepLink.toString());
                            Log.i("deeplinkId",String.valueOf(deepLink.getQueryParameter("id")));
                            // Only the first "id" query value is used, and it must parse as a
                            // decimal integer; without one, deepLinkId stays at -1.
                            try {
                                deepLinkId=Integer.valueOf(deepLink.getQueryParameter("id"));
                            } catch (NumberFormatException e) {
                                Log.w("deeplink", "no numeric id in " + deepLink, e);
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("deeplink", "getDynamicLink:onFailure", e);
                    }
                });



            // Reads the whole Recipe table on the calling thread; an empty table is taken to mean
            // nothing has been downloaded yet.
            List<Recipe> recipes = new Select().from(Recipe.class).execute();
            if(recipes.size() == 0) {
                if(new ConnectionDetector(this).isConnectingToInternet()) {
                    loadRecipes();
                }else{
                    Toast.makeText(SplashActivity.this, getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                    // The two-second delay leaves the toast visible before the activity closes.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }else {
                // No download happens on this path, so the loading indicators are hidden.
                progressBar.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                CustomApplication customApplication = (CustomApplication) getApplicationContext();
                // Recipe.SaveRecipesTask stores the list the same way after a download, so later
                // screens find it in CustomApplication on either path.
                customApplication.setAllRecipes(recipes);

            // 3000 ms in 200 ms steps gives about fifteen ticks, each of which swaps the
            // background image.
            cTimer = new CountDownTimer(3000, 200) {
                    public void onTick(long millisUntilFinished) {
                        Log.i("back",String.valueOf(back));
                        switch(back) {
                            case 0:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back1));
                                break;
                            case 1:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back2));
                                break;
                            case 2:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back3));
                                break;
                            case 3:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back4));
                                break;
                            case 4:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back5));
                                break;
                            case 5:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back6));
                                break;
                            case 6:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back7));
                                break;
                            case 7:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back8));
                                back=0;
                                break;
                            case 8:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back9));
                                break;
                            case 9:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back10));
                                break;
                            case 10:
                                splashRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.back11));
                                back=0;
                                break;
                        }
                        back++;
                    }
                    public void onFinish() {
                        // deepLinkId is read when the three seconds end, so it holds whatever the
                        // link listener had set by then.
                        if(deepLinkId==-1){
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        }
                        else {
                            Intent intent = new Intent(SplashActivity.this, DeepLinkRecipeActivity.class);
                            intent.putExtra("id", deepLinkId);
                            startActivity(intent);
                        }
                        // Finishing keeps the splash out of the back stack, so Back from the next
                        // screen does not return here.
                        finish();
                    }
                };



                cTimer.start();



        }
    }
    /**
     * On success, Recipe.saveRecipes navigates onward and finishes this activity. A body that is
     * not a JSON array counts as a failed request.
     */
    public void loadRecipes(){
        Callback<Response> callback = new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // The cast expects Retrofit to hand over the body as a TypedByteArray.
                TypedByteArray body = (TypedByteArray) result.getBody();
                String recipes = new String(body.getBytes());
                Log.i("Recipes",recipes);
                try {
                    // The body is expected to be a top-level array of categories, each with its
                    // own recipes array, as Recipe.SaveRecipesTask reads it.
                    JSONArray categories = new JSONArray(recipes);

                        Recipe recipe = new Recipe();
                        // deepLinkId is passed as it stands at this moment; navigation happens
                        // only after the background save completes.
                        recipe.saveRecipes(SplashActivity.this,categories,deepLinkId);


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sending a parse error through failure makes it use up an attempt just like a
                    // network error.
                    failure(RetrofitError.unexpectedError(result.getUrl(), e));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                tries++;
                // Trace: the first and second failures leave tries at 1 and 2 and retry; the third
                // makes it 3 and gives up, so at most three requests are made.
                if(tries<3)
                {
                    loadRecipes();
                }else
                {
                    Toast.makeText(SplashActivity.this, getResources().getString(R.string.verify_connexion), Toast.LENGTH_SHORT).show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }
        };
        new Connexion().loadRecipesRequest(callback);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the timer ends opens no further screen.
        if (cTimer != null) {
            cTimer.cancel();
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

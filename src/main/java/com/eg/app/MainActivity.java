/*
 * Fetches today's menu from the web service and shows it as one list split into meal sections.
 * onCreate checks connectivity and starts an AsyncCaller task. The task shows a blocking progress
 * dialog, requests and parses the four meal arrays into activity fields on a worker thread, then
 * on the main thread dismisses the dialog. If parsing succeeded it calls foodListView, which
 * flattens the arrays into menuList with a header row before each meal and hands that list to the
 * adapter. Refresh restarts the activity with an extra flag, so the new instance fetches again and
 * then shows a toast.
 */
package com.eg.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eg.app.adapter.MenuListSectionAdapter;
import com.eg.app.common.AndroidUtil;
import com.eg.app.common.Config;
import com.eg.app.domain.MenuList;
import com.eg.app.service.HttpService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private RecyclerView recyclerView;

    /**
     * Created by each task's onPreExecute and dismissed either by onPostExecute or by onDestroy.
     */
    ProgressDialog pdLoading;
    /**
     * Starts at 0 and is set to 1 by doInBackground only after all four arrays parse;
     * onPostExecute reads it to decide whether to build the list.
     */
    int success;

    int menuId;
    String foodTitle;

    String breakFastImageArray;
    String breakFastNameArray;
    /**
     * Filled only by foodListView, which appends and never clears it; the adapter reads this same
     * list object rather than a copy.
     */
    ArrayList<MenuList> menuList = new ArrayList<>();
    AndroidUtil androidUtil =  new AndroidUtil();
    /**
     * The meal arrays are written on the worker thread in doInBackground and read on the main
     * thread in foodListView; AsyncTask runs onPostExecute only after doInBackground returns,
     * which gives that order.
     */
    JSONArray resultJsonArray, breakFastArray, lunchArray, dessertArray, pmSnacksArray;
    JSONObject menuJsonObject;
    /**
     * Stays null when there was no network at start, which is why onDestroy checks it.
     */
    AsyncCaller asyncCaller;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        recyclerView = findViewById(R.id.todayMenuList);

        Button refreshBtn = findViewById(R.id.refreshbtn);

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todayMenuRefresh();
            }
        });

        // Without a connection no task starts, so the list stays empty until the refresh button
        // succeeds.
        boolean isNetwork = androidUtil.isNetworkAvailable(getApplicationContext());
        if (isNetwork) {
            // The activity is passed both as the dialog's Context and as the Activity.
            asyncCaller = new AsyncCaller(this, MainActivity.this);
            asyncCaller.execute();
        }else {
            Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // A fetch still running when this instance goes (a rotation, say) is dropped with its
        // dialog; the instance that replaces it fetches again.
        if (asyncCaller != null) {
            // With cancel(false) a request already in progress may finish, but AsyncTask then
            // calls onCancelled instead of onPostExecute, so foodListView never touches this
            // destroyed instance's views.
            asyncCaller.cancel(false);
        }
        if (pdLoading != null && pdLoading.isShowing()) {
            pdLoading.dismiss();
        }
        super.onDestroy();
    }

    public void todayMenuRefresh() {
        boolean isNetwork = androidUtil.isNetworkAvailable(getApplicationContext());

        if (isNetwork) {
            // Restart this activity without animation to reload the menu
            Intent intent = getIntent();
            overridePendingTransition(0,0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The new instance tells of the update once its fetch has listed the menu.
            intent.putExtra("menuRefreshed", true);
            // Finishing first and then starting the same intent replaces this instance; the new
            // onCreate runs a fresh fetch.
            finish();

            overridePendingTransition(0, 0);
            startActivity(intent);
        }
        else {
            Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
    }

    public void foodListView() {
        // The pattern gives the short weekday, the full month name, a two-digit day and a
        // four-digit year, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMMM dd, yyyy");
        String currentDateandTime = sdf.format(new Date());
        TextView currentDate = findViewById(R.id.current_date);
        currentDate.setText(currentDateandTime);

        // setAdapter runs before any rows are added, but the adapter holds menuList itself, so the
        // rows appended below are the ones it reads when the view lays out.
        MenuListSectionAdapter menuListAdapter = new MenuListSectionAdapter(menuList, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(menuListAdapter);

        // Each section starts with a header row whose image is null, followed by its items. For
        // example, 2 breakfast, 1 lunch, 0 dessert and 3 snack items give 10 rows: 0 BreakFast, 1
        // to 2 items, 3 Lunch, 4 item, 5 Dessert, 6 PM Snacks, 7 to 9 items. An empty section
        // still gets its header.
        menuList.add(new MenuList("BreakFast", true, null));
        // A JSONException on one element drops only that item; the loop goes on with the next, and
        // the following sections are still built.
        for (int i = 0; i < breakFastArray.length(); i++) {
            try {
                JSONObject jsonObject = breakFastArray.getJSONObject(i);

                String breakFastName = jsonObject.getString("breakfastName");
                // These keys must match the server's field names exactly as spelled here.
                String breakFastImage = jsonObject.getString("brealfastImage");
                MenuList menuListBreakfast = new MenuList(breakFastName, false, breakFastImage);
                menuList.add(menuListBreakfast);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        menuList.add(new MenuList("Lunch", true, null));
        for (int i = 0; i < lunchArray.length(); i++) {
            try {
                JSONObject jsonObject = lunchArray.getJSONObject(i);

                String lunchName = jsonObject.getString("lunchName");
                String lunchImage = jsonObject.getString("lunchImage");

                MenuList menuListLunch = new MenuList(lunchName, false, lunchImage);
                menuList.add(menuListLunch);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        menuList.add(new MenuList("Dessert", true, null));
        for (int i = 0; i < dessertArray.length(); i++) {
            try {
                JSONObject jsonObject = dessertArray.getJSONObject(i);
                String dessertMenuName = jsonObject.getString("dessertMenuName");
                String dessertMenuNameImage = jsonObject.getString("dessertMenuImage");

                MenuList menuListDessert = new MenuList(dessertMenuName, false, dessertMenuNameImage);
                menuList.add(menuListDessert);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        menuList.add(new MenuList("PM Snacks", true, null));
        for (int i = 0; i < pmSnacksArray.length(); i++) {
            try {
                JSONObject jsonObject = pmSnacksArray.getJSONObject(i);
                String pmMenuName = jsonObject.getString("pmMenuName");
                String pmMenuNameImage = jsonObject.getString("pmMenuNameImage");

                MenuList menuListPmSnacks = new MenuList(pmMenuName, false, pmMenuNameImage);
                menuList.add(menuListPmSnacks);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A non-static inner class, so it writes the outer activity's fields directly: pdLoading,
     * success, menuJsonObject and the four meal arrays.
     */
    private class AsyncCaller extends AsyncTask<Void, Void, Void> {
        Context mContext;
        HashMap<String, String> postDataParams;
        Activity mActivity;
        String response = "";
        WeakReference<Activity> mWeakActivity;

        private AsyncCaller(Context context, Activity activity) {
            mContext = context;
            mActivity = activity;
            mWeakActivity = new WeakReference<Activity>(mActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the screen stays blocked until onPostExecute or onDestroy dismisses it.
            pdLoading = new ProgressDialog(mContext);

            pdLoading.setMessage("Getting Today's menu ...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The map stays empty, so the request carries no parameters.
            postDataParams = new HashMap<String, String>();

            HttpService httpService = new HttpService();
            response = httpService.sendRequest(Config.WEB_SERVER_URL_ROOT + "today/menu-list/", postDataParams);

            try {
                // A response that is not a JSON object lands in the catch below and leaves success
                // at 0.
                JSONObject jsonResult = new JSONObject(response);

                Log.d("Main Activity", "this.jsonResult:" + response);
                // The response must hold an "output" object with all four arrays. If any of them
                // is missing, getJSONArray throws before success is set, and nothing is listed.
                menuJsonObject = jsonResult.getJSONObject("output");
                breakFastArray = menuJsonObject.getJSONArray("breakfast");
                lunchArray = menuJsonObject.getJSONArray("lunch");
                dessertArray = menuJsonObject.getJSONArray("dessert");
                pmSnacksArray = menuJsonObject.getJSONArray("pmsnakcs");

                Log.d("MainActivity", "resultJsonArray " + breakFastArray.toString());

                if (menuJsonObject != null) {
                    success = 1;
                } else {
                    success = 0;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // pdLoading is always set by this task's own onPreExecute, which runs before this
            // method.
            if(pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
            if(success == 1) {

                 foodListView();
                 // Only an instance started by todayMenuRefresh carries this extra, so a first
                 // launch shows no toast.
                 if (getIntent().getBooleanExtra("menuRefreshed", false)) {
                     Toast.makeText(getApplicationContext(), "Updated Menu Successfully.", Toast.LENGTH_LONG).show();
                 }
            }
        }
    }
}
